package com.ralvodor.teacher.activity.webview;

import com.ralvodor.pdf.PDFViewActivity;

/**
 * The teacher app's PDF screen, opened for PDF links (AppLinkOptions.openPdfView): the shared PDF
 * viewer, which reads the document URL from INTENT_SHARE_URL.
 */
public class PDFViewTeacherActivity extends PDFViewActivity {
}
