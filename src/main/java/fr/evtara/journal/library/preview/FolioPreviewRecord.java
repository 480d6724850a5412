package fr.evtara.journal.library.preview;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.model.Orientation;

import java.io.File;

/**
 * Record for persisting disk preview info.
 *
 */
@DatabaseTable
public class FolioPreviewRecord
{
	/**
	 * ID of this record.
	 */
	@DatabaseField(generatedId = true)
	protected int _id;

	/**
	 * Width of the preview image
	 */
	@DatabaseField(columnName = "width", uniqueCombo = true)
	protected int width = 0;

	/**
	 * Height of the preview image
	 */
	@DatabaseField(columnName = "height", uniqueCombo = true)
	protected int height = 0;

	/**
	 * Issue Id corresponding to this preview
	 */
	@DatabaseField(columnName = "folioId", uniqueCombo = true)
	protected String folioId = null;

	/**
	 * Orientation of the preview image
	 */
	@DatabaseField(columnName = "orientation", uniqueCombo = true)
	protected Orientation orientation = null;

	/**
	 * Preview version
	 */
	@DatabaseField(columnName = "version")
	protected int version = 0;

	/**
	 * File where the image content is stored.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	protected File cachedImageFile = null;

	/**
	 * ORMLite uses this no-argument constructor to build rows. Width, height, folioId and
	 * orientation form one unique key, so a folio keeps one row, and one version, per size and
	 * orientation. The file is stored serialized.
	 */
	FolioPreviewRecord()
	{
	}
}
