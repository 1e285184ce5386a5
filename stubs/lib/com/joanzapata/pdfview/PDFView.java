// Stand-in for the android-pdfview library (com.joanzapata.pdfview): only the members this app calls, written from its callers; it renders no PDF.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shows the loaded file plainly, as the text "PDF: name, N bytes". No pages are laid out, so
 * orientation, minimap and swipe have no effect.
 */
public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setOrientation(int orientation) {
    }

    /**
     * The callers test that the file exists and catch nothing, so a missing file is an unchecked
     * failure here, with the FileNotFoundException as its cause.
     */
    public Configurator fromFile(File file) {
        if (!file.isFile()) {
            throw new IllegalArgumentException(new FileNotFoundException(file.getPath()));
        }
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /**
         * Sets the text at once, where the library decodes and draws pages in a background task.
         */
        public void load() {
            setText("PDF: " + file.getName() + ", " + file.length() + " bytes");
        }
    }
}
