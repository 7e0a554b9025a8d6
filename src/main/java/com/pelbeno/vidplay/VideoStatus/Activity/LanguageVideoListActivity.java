package com.pelbeno.vidplay.VideoStatus.Activity;

/**
 * The language strip's list screen: the same grid as CategoryVideoListActivity, for the node named
 * by the "category" extra (LanguageListAdapter sends the language under that key).
 */
public class LanguageVideoListActivity extends CategoryVideoListActivity {
}
