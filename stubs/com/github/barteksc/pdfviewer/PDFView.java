/*
 * Stand-in for AndroidPdfViewer (com.github.barteksc.pdfviewer), which no registry serves: the
 * view renders the chosen page with the platform PdfRenderer and reports load, page change and
 * page errors as the library does.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the AndroidPdfViewer library, this stub shows only one page, as a single bitmap in one
 * ImageView, with no scrolling, zooming or page spacing.
 */
public class PDFView extends RelativeLayout {

    private final ImageView pageView;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new ImageView(context);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(Uri.fromFile(file));
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /**
     * Always gives an empty Meta here, whereas the library fills it with the loaded document's
     * metadata, such as title and author.
     */
    public PdfDocument.Meta getDocumentMeta() {
        return new PdfDocument.Meta();
    }

    /**
     * Always gives an empty list in this stub, whereas the library returns the loaded document's
     * bookmarks.
     */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<>();
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private OnPageChangeListener pageChangeListener;
        private OnLoadCompleteListener loadListener;
        private OnPageErrorListener pageErrorListener;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        /**
         * The flag is ignored here; the library draws annotations when it is true.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.loadListener = listener;
            return this;
        }

        /**
         * The scroll handle and the spacing below are both ignored here, while the library adds
         * the handle and spaces pages by the given dp.
         */
        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator spacing(int dp) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.pageErrorListener = listener;
            return this;
        }

        /**
         * Opens and renders on the calling thread rather than in the background as the library
         * does. defaultPage is clamped to 0..count-1, so page 7 of a 3-page file shows page 2, and
         * the listeners then get page 2 of 3. Any failure, including a file that cannot be opened,
         * goes to the page-error listener with the requested page.
         */
        public void load() {
            try {
                ParcelFileDescriptor fd = getContext().getContentResolver().openFileDescriptor(uri, "r");
                PdfRenderer renderer = new PdfRenderer(fd);
                int count = renderer.getPageCount();
                int page = Math.max(0, Math.min(defaultPage, count - 1));
                if (count > 0) {
                    PdfRenderer.Page p = renderer.openPage(page);
                    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, p.getWidth()), Math.max(1, p.getHeight()), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    p.close();
                    pageView.setImageBitmap(bitmap);
                }
                renderer.close();
                if (loadListener != null) {
                    loadListener.loadComplete(count);
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageChanged(page, count);
                }
            } catch (Exception e) {
                if (pageErrorListener != null) {
                    pageErrorListener.onPageError(defaultPage, e);
                }
            }
        }
    }
}
