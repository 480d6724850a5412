/*
 * Builds each kind of library operation and prepares it in one fixed sequence: construct it with
 * its arguments, set the caller's id where the method takes one, inject its members from the
 * application graph, then call postConstruct. postConstruct therefore always runs after injection
 * and can rely on injected fields. Folio and section operations built with a no-argument
 * constructor receive their folio or section only after postConstruct. Overloads without an id
 * pass null, and OperationManager.registerOperation assigns an id to an operation whose id is
 * still null.
 */
package fr.evtara.journal.library.operation;

import dagger.ObjectGraph;

import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.FolioPart;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.model.Section;
import fr.evtara.journal.purchasing.PurchasingActivity;
import fr.evtara.journal.purchasing.PurchasingService;
import fr.evtara.journal.purchasing.Receipt;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A Factory for operations.
 *
 */
@Singleton
public class OperationFactory {
  /**
   * Set by the generated adapter's injectMembers after construction; every create method
   * dereferences it, so an instance built with plain new and never injected fails with a
   * NullPointerException.
   */
  @Inject
  ObjectGraph _applicationGraph;

  /**
   * Empty because the only dependency is a field; the adapter's get() calls this and then injects
   * members.
   */
  @Inject
  public OperationFactory() { }

  /**
   * operationId may be null; it is set before injection, so any code that runs during inject or
   * postConstruct already sees it.
   */
  public LibraryUpdate createUpdate(String operationId, LibraryModel model) {
    LibraryUpdate result = new LibraryUpdate(model);
    result.setId(operationId);
    // Injection must come before postConstruct, which is the first point where the operation's
    // injected fields are filled.
    _applicationGraph.inject(result);
    result.postConstruct();
    return result;
  }

  public GetFolioInfo createGetFolioInfo(String operationId, String folioId, LibraryModel model) {
    GetFolioInfo result = new GetFolioInfo(model, folioId);
    result.setId(operationId);
    _applicationGraph.inject(result);
    result.postConstruct();
    return result;
  }

  /**
   * Delegates with a null id.
   */
  public LibraryUpdate createUpdate(LibraryModel model) {
    return createUpdate(null, model);
  }

  public SignIn createSignIn(String operationId, String username, String password, String deviceName) {
    SignIn result = new SignIn(username, password, deviceName);
    result.setId(operationId);
    _applicationGraph.inject(result);
    result.postConstruct();
    return result;
  }

  public SignIn createSignIn(String username, String password, String deviceName) {
    return createSignIn(null, username, password, deviceName);
  }

  public SignOut createSignOut(String operationId) {
    SignOut result = new SignOut();
    result.setId(operationId);
    _applicationGraph.inject(result);
    result.postConstruct();
    return result;
  }

  public SignOut createSignOut() {
    return createSignOut(null);
  }

  /**
   * Unlike most methods here, no id is set.
   */
  public Subscribe createSubscribe(LibraryModel libraryModel, String appStoreKey, PurchasingService.PurchaseResponse contextActivity) {
    Subscribe result = new Subscribe(libraryModel, appStoreKey, contextActivity);
    _applicationGraph.inject(result);
    result.postConstruct();
    return result;
  }

  public FolioDownload createFolioDownload(String operationId, Folio folio) {
    FolioDownload result = new FolioDownload();
    result.setId(operationId);
    _applicationGraph.inject(result);
    result.postConstruct();
    // The folio is assigned after postConstruct, not passed to the constructor, so postConstruct
    // runs without it.
    result.setFolio(folio);
    return result;
  }

  public FolioDownload createFolioDownload(Folio folio) {
    return createFolioDownload(null, folio);
  }

  public FolioUpdate createFolioUpdate(Folio folio) {
    return createFolioUpdate(null, folio);
  }

  public FolioUpdate createFolioUpdate(String operationId, Folio folio) {
    FolioUpdate result = new FolioUpdate();
    result.setId(operationId);
    _applicationGraph.inject(result);
    result.postConstruct();
    result.setFolio(folio);
    return result;
  }

  public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity storeContext) {
    return createFolioPurchase(null, folio, storeContext);
  }

  public FolioPurchase createFolioPurchase(String operationId, Folio folio, PurchasingActivity storeContext) {
    FolioPurchase result = new FolioPurchase(folio, storeContext);
    result.setId(operationId);
    _applicationGraph.inject(result);
    result.postConstruct();
    return result;
  }

  /**
   * No id is set; RegisterReceipt.postConstruct makes the folio its owner, so the folio must be
   * non-null.
   */
  public RegisterReceipt createRegisterReceipt(Folio folio, Receipt receipt) {
    RegisterReceipt result = new RegisterReceipt(folio, receipt);
    _applicationGraph.inject(result);
    result.postConstruct();
    return result;
  }

  public FolioArchive createFolioArchive(Folio folio) {
    return createFolioArchive(null, folio);
  }

  public FolioArchive createFolioArchive(String operationId, Folio folio) {
    FolioArchive result = new FolioArchive();
    result.setId(operationId);
    _applicationGraph.inject(result);
    result.postConstruct();
    result.setFolio(folio);
    return result;
  }

  public LoadPreview createLoadPreview(String operationId, Folio folio, Orientation orientation, int desiredWidth, int desiredHeight) {
    LoadPreview result = new LoadPreview(folio, orientation, desiredWidth, desiredHeight);
    result.setId(operationId);
    _applicationGraph.inject(result);
    result.postConstruct();
    return result;
  }

  /**
   * The string argument is used as the operation id.
   */
  public ViewFolio createViewFolio(String string, Folio _folio) {
    ViewFolio operation = new ViewFolio(_folio);
    operation.setId(string);
    _applicationGraph.inject(operation);
    operation.postConstruct();
    return operation;
  }

  /**
   * No id is set, and the section is assigned only after postConstruct.
   */
  public SectionDownload createSectionDownload(Section section) {
    SectionDownload operation = new SectionDownload();
    _applicationGraph.inject(operation);
    operation.postConstruct();
    operation.setSection(section);
    return operation;
  }

  public SectionUpdate createSectionUpdate(Section section) {
    SectionUpdate operation = new SectionUpdate();
    _applicationGraph.inject(operation);
    operation.postConstruct();
    operation.setSection(section);
    return operation;
  }

  /**
   * The part is passed to the constructor, so it is available during postConstruct.
   */
  public PartDownload createPartDownload(FolioPart<?> sectionInfo) {
    PartDownload operation = new PartDownload(sectionInfo);
    _applicationGraph.inject(operation);
    operation.postConstruct();
    return operation;
  }

  /**
   * downloadVersion is passed through unchanged to the operation.
   */
  public FolioParse createFolioParse(Folio folio, int downloadVersion) {
    FolioParse operation = new FolioParse(folio, downloadVersion);
    _applicationGraph.inject(operation);
    operation.postConstruct();
    return operation;
  }

  /**
   * force is passed through unchanged; what it skips or repeats is decided inside ArticleParse.
   */
  public ArticleParse createArticleParse(Article article, boolean force) {
      ArticleParse operation = new ArticleParse(article, force);
      _applicationGraph.inject(operation);
      operation.postConstruct();
      return operation;
  }

}
