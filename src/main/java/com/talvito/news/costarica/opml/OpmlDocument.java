/*
 * Plain data holder for a document title and its list of outlines.
 */
package com.talvito.news.costarica.opml;

import java.util.ArrayList;

public class OpmlDocument{
    public String title;
    public ArrayList<OpmlOutline> outlines;
}
