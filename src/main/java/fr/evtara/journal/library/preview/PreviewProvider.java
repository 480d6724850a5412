/*
 * Supplies a reference-counted bitmap for a descriptor; implementations may throw
 * InterruptedException.
 */
package fr.evtara.journal.library.preview;

import fr.evtara.journal.image.RefCountedBitmap;

interface PreviewProvider
{
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor)
            throws InterruptedException;
}
