/*
 * Result holder for a page render; status and pageNum start at -1 until filled in.
 */
package fr.evtara.journal.pdf;

import android.graphics.Rect;

import fr.evtara.journal.image.RefCountedPdfBitmap;

public class PdfPageBitmapResponse
{
	public int status = -1;
	public int pageNum = -1;
	public RefCountedPdfBitmap refPdfBitmap = null;
	public Rect cropBox = null;
}
