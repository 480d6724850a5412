package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a native PDF renderer that is not available. It reads the page count from the PDF
 * file (the number of "/Type /Page" objects, or when those are compressed, the largest /Count of
 * the page tree) and draws each of its pages as a plain placeholder: a white page with a grey
 * border. A page past the count is an error.
 */
public class MuPDFCore
{
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGE_COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private int _pageCount = 0;

    /**
     * Reads the page count of the file.
     *
     * @param context Unused (can be null).
     * @param filePath Path to the PDF file.
     * @throws Exception When the file cannot be read.
     */
    public MuPDFCore(Context context, String filePath) throws Exception
    {
        String text = new String(Files.toByteArray(new File(filePath)), Charset.forName("ISO-8859-1"));
        Matcher pages = PAGE_OBJECT.matcher(text);
        while (pages.find())
        {
            _pageCount++;
        }
        if (_pageCount == 0)
        {
            Matcher counts = PAGE_COUNT.matcher(text);
            while (counts.find())
            {
                _pageCount = Math.max(_pageCount, Integer.parseInt(counts.group(1)));
            }
        }
    }

    public int countPages()
    {
        return _pageCount;
    }

    /**
     * Draws the patch (patchX, patchY, patchW, patchH) of a page of pageW x pageH pixels into the
     * bitmap: white, with the border of the page where it falls in the patch.
     */
    public void drawPage(Bitmap bitmap, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, boolean isOverlay)
    {
        if (page >= _pageCount)
        {
            throw new IllegalArgumentException("No page " + page + " in a document of " + _pageCount);
        }
        bitmap.eraseColor(Color.WHITE);
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
        border.setColor(Color.GRAY);
        new Canvas(bitmap).drawRect(1 - patchX, 1 - patchY, pageW - 1 - patchX, pageH - 1 - patchY, border);
    }

    /**
     * Nothing is held open.
     */
    public void onDestroy()
    {
    }
}
