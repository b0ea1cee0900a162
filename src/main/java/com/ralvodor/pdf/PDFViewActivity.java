/*
 * Shows a PDF named by a share URL passed in the intent, and keeps that link's title, content and
 * image for sharing. initViews sets up the title bar and PDF view; initData then reads the URL,
 * decodes the share parameters, strips them from the link, and either opens a cached file or
 * downloads it first. Files are rendered through PDFView's builder with this activity as the
 * page-change, load and page-error listener. onPageChanged keeps the current page so a later load
 * opens there, and loadComplete logs the document metadata and bookmark tree.
 */
package com.ralvodor.pdf;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralvodor.http.DownloadCallback;
import com.ralvodor.http.download.FileDownloader;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.base.ModuleBaseActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.Md5Util;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.ToastUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

public class PDFViewActivity extends ModuleBaseActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener{

    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    private final static String TAG = PDFViewActivity.class.getSimpleName();
    CusRelativeLayout titleBar;

    PDFView pdfView;
    /**
     * Last page reported by onPageChanged, passed as defaultPage so a reload reopens on it; starts
     * at the first page, 0.
     */
    Integer pageIndex = 0;

    /**
     * Raw URL from the INTENT_SHARE_URL extra; handleNotificationIntent returns it.
     */
    String shareUrl = null;
    String shareTitle = null;
    String shareContent = null;
    String shareImage = null;

    @Override
    protected void initParams() {
        setContentView(R.layout.activity_pdf);
    }

    @Override
    protected void initViews() {
        titleBar = (CusRelativeLayout) findViewById(R.id.container);

        pdfView = (PDFView) findViewById(R.id.pdfView);

        titleBar.titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the title width at ten ems, with the ellipsis set above trimming longer text.
        titleBar.titleTextView.setMaxEms(10);
        titleBar.titleTextView.setText("问答详情");
        // 默认显示返回按钮
        titleBar.backButtonView.setVisibility(View.VISIBLE);
        titleBar.backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleBar.rightButton.setText(R.string.share);
        titleBar.rightButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Uses titleBar and pdfView, so it must run after initViews has found them.
     */
    @Override
    protected void initData() {
        shareUrl = getIntent().getStringExtra("INTENT_SHARE_URL");

        // With no URL, shows the empty view and stops, leaving the share button and loading view
        // untouched.
        if (TextUtils.isEmpty(shareUrl)) {
            titleBar.showEmptyView();
            return;
        }

        Uri parseUrl = Uri.parse(shareUrl);
        if (parseUrl == null) {
            return;
        }
        shareTitle = parseUrl.getQueryParameter("title");
        shareContent = parseUrl.getQueryParameter("content");
        shareImage = parseUrl.getQueryParameter("image");
        // getQueryParameter has already decoded once; this second pass decodes again, also turning
        // '+' into a space. A '%' not followed by two hex digits keeps the once-decoded value.
        if(shareTitle!=null){
            shareTitle = decodeAgain(shareTitle);
        }
        if(shareContent!=null){
            shareContent = decodeAgain(shareContent);
        }
        if(shareImage!=null){
            shareImage = decodeAgain(shareImage);
        }
        // Drops only title, content and image, so path/doc.pdf?title=A&image=B becomes path/doc.pdf.
        Uri.Builder pdfBuilder = parseUrl
        .buildUpon()
        .clearQuery();
        // Re-adds every other parameter, including each value of a repeated name, so
        // doc.pdf?title=A&v=2 becomes doc.pdf?v=2.
        for (String name : parseUrl.getQueryParameterNames()) {
            if (!"title".equals(name) && !"content".equals(name) && !"image".equals(name)) {
                for (String value : parseUrl.getQueryParameters(name)) {
                    pdfBuilder.appendQueryParameter(name, value);
                }
            }
        }
        String pdfUrl = pdfBuilder.toString();

        // The share button is made visible only after a non-empty URL was found.
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.showLoadingView();

        // The cache name is the MD5 of the URL without share parameters. Links differing only in share
        // parameters therefore reuse one file.
        final File file = new File(FileUtils.getExternalFilesDir(this)
        + File.separator + Md5Util.md5(pdfUrl));
        // A cached file opens at once without a network request.
        if (file.exists()) {
            showPdf(file);
        } else {
            // Writes to the same cache path, so after a successful download the next visit with
            // this link takes the cached branch.
            FileDownloader.getInstance().download(this, pdfUrl, file, new DownloadCallback() {
                @Override
                public void onDownloadProgress(int requestCode, float progress, long fileSize) {

                }

                // The response text is ignored; the PDF is read from the file the downloader
                // wrote.
                @Override
                public void onSuccess(int requestCode, String response) {
                    showPdf(file);
                }

                @Override
                public void onFailure(int requestCode, Throwable throwable) {
                    ToastUtils.showToastRes(PDFViewActivity.this, R.string.error_load_pdf);
                }
            });
        }
    }

    /**
     * Never returns null: an unset URL becomes an empty string.
     */
    protected String handleNotificationIntent() {
        return shareUrl == null ? "" : shareUrl;
    }

    protected String getShareTitle() {
        return shareTitle == null ? "" : shareTitle;
    }

    /**
     * Null or empty content falls back to a fixed prompt text, so the shared content is never
     * blank.
     */
    protected String getShareContent() {
        return TextUtils.isEmpty(shareContent) ? "点击查看PDF内容" : shareContent;
    }

    protected String getShareImage() {
        return shareImage == null ? "" : shareImage;
    }

    /**
     * Runs URLDecoder over an already decoded value: %2520 becomes %20 after the first pass and a
     * space after this one. On a malformed escape the input comes back unchanged.
     */
    private static String decodeAgain(String value) {
        try {
            return URLDecoder.decode(value);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Hides the loading view before rendering; both callers reach here only once the file exists.
     */
    private void showPdf(File file) {
        titleBar.hideLoadingView();
        pdfView.setVisibility(View.VISIBLE);

        loadFile(file);
    }

    private void loadFile(File file) {
        // Opens at pageIndex and reports page changes, load completion and page errors back to
        // this activity; spacing(10) puts a gap between pages.
        pdfView.fromFile(file)
                .defaultPage(pageIndex)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .load();
    }

    private void loadFromUri(Uri uri) {
        // Same options as loadFile, but reads from a Uri instead of a File.
        pdfView.fromUri(uri)
                .defaultPage(pageIndex)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10)
                .onPageError(this)
                .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Stored so that a later loadFile or loadFromUri starts from this page.
        pageIndex = page;
    }

    public String getFileName(Uri uri) {
        String result = null;
        // Only content URIs are asked for a display name; other schemes go straight to the path
        // fallback.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Called by PDFView once the document has loaded; logs each metadata field, then the bookmark
     * tree starting with one dash.
     */
    @Override
    public void loadComplete(int pagesCount) {
        PdfDocument.Meta meta = pdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());

        printBookmarksTree(pdfView.getTableOfContents(), "-");

    }

    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        // Depth shows as the dash count: a top-level bookmark logs as "- Intro, p 0" and its child
        // as "-- Part, p 2".
        for (PdfDocument.Bookmark b : tree) {

            Log.e(TAG, String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));

            // Recurses with one more dash for each level down.
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, "Cannot load page " + page);
    }

}
