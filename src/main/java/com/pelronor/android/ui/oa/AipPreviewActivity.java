package com.pelronor.android.ui.oa;

import android.app.Activity;

/** Placeholder so OfficePreviewActivity compiles; the .aip viewer comes with the document issue. */
public class AipPreviewActivity extends Activity {
}
