package com.obvavia.cventconnect._custom;

import com.obvavia.cventconnect.activities.DataListActivity;

/**
 * Use this class to customize the default implementation of the generic list pages.
 */
public class CustomDataListActivity extends DataListActivity {
}
