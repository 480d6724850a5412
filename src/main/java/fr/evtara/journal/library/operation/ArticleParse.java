/*
 * Operation that parses the Folio.xml in an article's root folder and updates the article with the
 * result. doWork opens the file through the stream factory and reads it with the right-binding
 * flag. It then passes the resulting descriptor to the article along with the operation's key. A
 * missing file or a reader failure is reported to the logging service and the debug log, then
 * rethrown so that the operation ends with that error.
 */
package fr.evtara.journal.library.operation;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.parser.FolioReaderException;
import fr.evtara.journal.foliomodel.parser.FolioXmlReader;
import fr.evtara.journal.logging.LoggingService;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 * Reads Folio.xml file for an article
 * and populates the article's internal
 * model.
 */
public class ArticleParse extends Operation<Void>
{	
	@Inject FileUtils _fileUtils;    
    @Inject StreamFactory _streamFactory;
    @Inject PersistenceManager _persistenceManager;
    @Inject FolioXmlReader _folioXmlReader;
    @Inject LoggingService _loggingService;

	private Article _article;
	
	/**
	 * Forwarded unchanged to the XML reader.
	 */
	boolean _isRightBinding = false;
					
	public ArticleParse(Article folio, boolean isRightBinding) {
		super(true);
				
		_article = folio;
		_isRightBinding = isRightBinding;
		
		setOwner(folio);
	}
	
	/**
	 * Only the two exception types caught below are logged; any other exception propagates without
	 * a log entry.
	 */
	public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable {
		Article article = _article;
		try {			
			File root = article.getRoot();
			// The path is the root's absolute path, the platform separator and "Folio.xml"; for
			// example, root /data/a1 gives /data/a1/Folio.xml.
			File folioXml = _fileUtils.createFile( root.getAbsolutePath() + File.separatorChar + "Folio.xml" );

			InputStream is = _streamFactory.createFileInputStream( folioXml );
			ArticleDescriptor articleDescriptor = _folioXmlReader.readArticleFolioXml( is, root, _isRightBinding);
			
			// Passes the key inherited from Operation together with the parsed descriptor.
			article.updateWith( _key, articleDescriptor );
		}
		catch( FileNotFoundException ex ){
			// Reports a missing-data event for this article and its folio before rethrowing.
			_loggingService.createLogBuilder()
				.setIssueId(_article.getFolio().getId())
				.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
				.setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
				.setArticleId(_article.getId())
				.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
				.send();

			DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, ex, "Article manifest was not found %s", (Object) null);					
			throw ex;
		}
		catch( FolioReaderException ex ){
			// Reports the same viewer event, tagged as an XML parse error.
			_loggingService.createLogBuilder()
				.setIssueId(_article.getFolio().getId())
				.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
				.setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
				.setArticleId(_article.getId())
				.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
				.send();

			DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, ex, "Exception thrown while reading folio.");					
			throw ex;
		}
	}
}
