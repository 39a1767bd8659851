package com.talvito.news.costarica.opml;

/**
 * Plain holder for one outline of an OpmlDocument.
 */
public class OpmlOutline{
}
