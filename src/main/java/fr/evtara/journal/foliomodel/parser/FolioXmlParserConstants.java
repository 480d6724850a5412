/*
 * Holds a shared constant: the default target viewer version, built as Version(20, 0).
 */
package fr.evtara.journal.foliomodel.parser;

import fr.evtara.journal.utils.Version;

final class FolioXmlParserConstants {
	static final Version DEFAULT_TARGET_VIEWER_VERSION = new Version(20, 0);
}
