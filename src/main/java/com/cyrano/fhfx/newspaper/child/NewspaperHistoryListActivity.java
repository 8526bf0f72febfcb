package com.cyrano.fhfx.newspaper.child;

/**
 *
 * 类描述：历史报纸列表
 */
public class NewspaperHistoryListActivity {
}
