package fr.evtara.journal.foliomodel.parser;

import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import com.google.common.base.Strings;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.AdOverlay;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.AudioOverlay;
import fr.evtara.journal.foliomodel.BaseOverlayAction;
import fr.evtara.journal.foliomodel.BindableOverlay;
import fr.evtara.journal.foliomodel.ButtonOverlay;
import fr.evtara.journal.foliomodel.ChangeStateOverlayAction;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.HtmlAsset;
import fr.evtara.journal.foliomodel.HyperlinkOverlay;
import fr.evtara.journal.foliomodel.IOverlayBinding;
import fr.evtara.journal.foliomodel.ImageOverlay;
import fr.evtara.journal.foliomodel.ImagePanOverlay;
import fr.evtara.journal.foliomodel.ImageSequenceOverlay;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.MatchOverlayBinding;
import fr.evtara.journal.foliomodel.MultiStateOverlay;
import fr.evtara.journal.foliomodel.NextStateOverlayAction;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.OpenLinkAction;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.OverlayAction;
import fr.evtara.journal.foliomodel.OverlayActionGroup;
import fr.evtara.journal.foliomodel.OverlayEvent;
import fr.evtara.journal.foliomodel.PanoramaOverlay;
import fr.evtara.journal.foliomodel.PauseOverlayAction;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.PlaySlideshowOverlayAction;
import fr.evtara.journal.foliomodel.RasterAsset;
import fr.evtara.journal.foliomodel.ResetOverlayAction;
import fr.evtara.journal.foliomodel.ScrollableFrameOverlay;
import fr.evtara.journal.foliomodel.SetPropertyOverlayAction;
import fr.evtara.journal.foliomodel.SleepOverlayAction;
import fr.evtara.journal.foliomodel.StartOverlayAction;
import fr.evtara.journal.foliomodel.StopOverlayAction;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.foliomodel.VideoOverlay;
import fr.evtara.journal.foliomodel.WebviewOverlay;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.FolioFactory;
import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.utils.BaseXmlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads Folio.xml files: a folio's top-level one into a {@link Folio}, and one article's into its
 * {@link ArticleDescriptor}. Bad input raises {@link FolioReaderException}.
 *
 * <p>The vocabulary. Each element builds one object (named in brackets below), and each of its
 * attributes sets the public field of the same name on that object, converted by the field's
 * type: numbers (ints also as {@code #aarrggbb} or {@code 0x...}), {@code true}/{@code false},
 * ISO-8601 dates, enums and versions by their text form ({@code orientation="portrait"},
 * {@code layout="horizontal"}, {@code formatVersion="1.0"}), dimensions as {@code 768x1024},
 * rectangles as {@code x,y,width,height}, points as {@code x,y}, lists and sets as {@code a,b},
 * maps as {@code k=v,k=v}. A path without a scheme names a file relative to the directory of the
 * Folio.xml, except the link of a hyperlink overlay or of an openLink action, which is kept as
 * written. An unknown element or attribute, or a value that does not parse, is an error.
 *
 * <pre>
 * Top-level Folio.xml, in the folio's directory:
 *   &lt;folio [FolioDescriptor: id, orientation, isRightBinding, targetDimensions, magazineTitle, ...]&gt;
 *     &lt;contentStack [ContentStack: id, subFolio, title, kicker, section, ...]/&gt;   one per article, in order;
 *         the article lives in the directory subFolio (default: its id) with its own Folio.xml
 *   &lt;/folio&gt;
 * An article's Folio.xml:
 *   &lt;folio [ContentStack: orientation, targetDimensions, layout, smoothScrolling, toc, title, ...]&gt;
 *     &lt;asset isLandscape="false"&gt;   one per page, in reading order
 *       &lt;content [AssetRendition: type (raster, pdf or web), source, size (default: the page),
 *           paginated="true" (a pdf holding the article's pages: page n of the article shows its page n,
 *           in reading order; else its first page)]/&gt;
 *       &lt;thumbnail .../&gt;   the same; a pdf page needs one of type raster, other pages may leave it out
 *       &lt;scrubber .../&gt;   optional, the same
 *     &lt;/asset&gt;
 *     &lt;overlay type="image" [the overlay of that OverlayType: id, portraitBounds, landscapeBounds, ...]&gt;
 *       &lt;asset [OverlayAsset: source, type, size, isLandscape, tag, id]/&gt;   goes into the overlay's field
 *           portrait or landscape + tag (tag default "Asset"; e.g. tag="PlayAssets", "NormalAsset",
 *           "PdfThumbnail"); a list gets it appended, a map puts it under its id, an array in its next
 *           free slot
 *       &lt;overlay .../&gt;   a child of a container or a scrollable frame, its bounds relative to the parent
 *       &lt;onEvent [OnEventOverlayBinding: type, target]&gt;one action&lt;/onEvent&gt;
 *       &lt;match [MatchOverlayBinding]/&gt;   bindings of a button, container or scrollable frame
 *       &lt;state id="s1" overlays="childId,childId"/&gt; &lt;event [OverlayEvent]/&gt;   container only
 *       &lt;layout isLandscape="false" displayBounds=".."&gt;&lt;button [Button]/&gt;...&lt;/layout&gt;   slideshow only
 *     &lt;/overlay&gt;
 *   &lt;/folio&gt;
 * Actions: &lt;changeState/&gt; &lt;nextState/&gt; &lt;playSlideshow/&gt; &lt;start/&gt; &lt;stop/&gt; &lt;pause/&gt;
 *   &lt;reset/&gt; &lt;sleep/&gt; &lt;setProperty/&gt; &lt;openLink/&gt; with the fields of their action classes,
 *   and &lt;sequence&gt; or &lt;parallel&gt; holding actions.
 * </pre>
 *
 * Pages are laid out one after the other, down for a vertical layout and across for a horizontal
 * one, right to left when the folio is right-bound, and become the article's tiles. A top-level
 * overlay is in the article's portrait and/or landscape lists by the bounds it has, in the
 * article's coordinates, and belongs to the tile holding its top-left corner. A container becomes
 * a {@link MultiStateOverlay} with one state per &lt;state&gt; (all its children in one state when
 * none is given) and the swipe of its changeState event. A slideshow becomes a
 * {@link MultiStateOverlay} with one state per slide (each of its assets that no button names),
 * holding the slide as an {@link ImageOverlay} in the layout's displayBounds and the buttons as
 * {@link ButtonOverlay}s that change to their targetId state, showing selectedId in that state and
 * defaultId elsewhere; a tap shows the next slide and autoStart plays it.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser
{
	@Inject FolioFactory _folioFactory;

	@Inject
	public FolioXmlReader()
	{
	}

	/**
	 * Reads a folio's top-level Folio.xml; root is the folio's directory.
	 */
	public Folio readTopLevelFolioXml(InputStream input, Uri root) throws FolioReaderException
	{
		File rootDirectory = new File(root.getPath());
		FolioDescriptor descriptor = new FolioDescriptor();
		XmlPullParser parser = null;
		try
		{
			parser = createParser(input);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "folio");
			readAttributes(parser, descriptor, rootDirectory);
			descriptor.root = rootDirectory;
			if (descriptor.targetViewerVersion == null)
				descriptor.targetViewerVersion = FolioXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION;
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				parser.require(XmlPullParser.START_TAG, null, "contentStack");
				ContentStack stack = readContentStack(parser, rootDirectory);
				File articleRoot = new File(rootDirectory, stack.subFolio != null ? stack.subFolio : stack.id);
				ArticleDescriptor article = toArticleDescriptor(stack, articleRoot, false);
				article.id = stack.id;
				article.index = descriptor.articleDescriptors.size();
				descriptor.articleDescriptors.add(article);
			}
		}
		catch (Exception e)
		{
			throw failure(parser, e);
		}
		finally
		{
			close(input);
		}
		return _folioFactory.createFolio(descriptor);
	}

	/**
	 * Reads an article's Folio.xml; root is the article's directory. The descriptor leaves null the
	 * id and index, which the article already has, and the text the file does not give.
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream input, File root, boolean isRightBinding) throws FolioReaderException
	{
		XmlPullParser parser = null;
		try
		{
			parser = createParser(input);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "folio");
			return toArticleDescriptor(readContentStack(parser, root), root, isRightBinding);
		}
		catch (Exception e)
		{
			throw failure(parser, e);
		}
		finally
		{
			close(input);
		}
	}

	private static FolioReaderException failure(XmlPullParser parser, Exception e)
	{
		Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
		return new FolioReaderException("Bad Folio.xml: " + cause + (parser != null ? " at " + parser.getPositionDescription() : ""));
	}

	private static void close(InputStream input)
	{
		try
		{
			input.close();
		}
		catch (IOException e)
		{
			DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, e);
		}
	}

	private ContentStack readContentStack(XmlPullParser parser, File root) throws Exception
	{
		ContentStack stack = new ContentStack();
		readAttributes(parser, stack, root);
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if (parser.getName().equals("overlay"))
			{
				addOverlay(stack, "Overlays", readOverlay(parser, root));
				continue;
			}
			parser.require(XmlPullParser.START_TAG, null, "asset");
			boolean landscape = convertToBoolean(parser.getAttributeValue(null, "isLandscape"));
			ContentStackAsset asset = new ContentStackAsset();
			readAttributes(parser, asset, root, "isLandscape");
			while (parser.nextTag() == XmlPullParser.START_TAG)
				addTo(asset, parser.getName(), null, readLeaf(parser, new AssetRendition(), root));
			addTo(stack, landscape ? "landscapeAssets" : "portraitAssets", null, asset);
		}
		return stack;
	}

	private Overlay readOverlay(XmlPullParser parser, File root) throws Exception
	{
		String id = parser.getAttributeValue(null, "id");
		Overlay overlay;
		switch (OverlayType.fromString(parser.getAttributeValue(null, "type")))
		{
			case AD: overlay = new AdOverlay(id); break;
			case AUDIO: overlay = new AudioOverlay(id); break;
			case BUTTON: overlay = new ButtonOverlay(id); break;
			case CONTAINER: overlay = new ContainerOverlay(id); break;
			case HYPERLINK: overlay = new HyperlinkOverlay(id); break;
			case IMAGE: overlay = new ImageOverlay(id); break;
			case IMAGE_PAN: overlay = new ImagePanOverlay(id); break;
			case IMAGE_SEQUENCE: overlay = new ImageSequenceOverlay(id); break;
			case PANORAMA: overlay = new PanoramaOverlay(id); break;
			case SCROLLABLE_FRAME: overlay = new ScrollableFrameOverlay(id); break;
			case SLIDESHOW: overlay = new SlideshowOverlay(id); break;
			case VIDEO: overlay = new VideoOverlay(id); break;
			case WEBVIEW: overlay = new WebviewOverlay(id); break;
			default:
				// No model class holds this type, so the overlay is left out.
				DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, "Skipping overlay %s of unsupported type", id);
				skipTag(parser);
				return null;
		}
		readAttributes(parser, overlay, root, "type");
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			if (name.equals("asset"))
			{
				OverlayAsset asset = readLeaf(parser, new OverlayAsset(), root);
				addTo(overlay, (asset.isLandscape ? "landscape" : "portrait") + (asset.tag != null ? asset.tag : "Asset"), asset.id,
						toAsset(asset.type, resolve(asset.source, root), asset.size, 0));
			}
			else if (name.equals("overlay"))
				addOverlay(overlay, "Children", readOverlay(parser, root));
			else if (name.equals("state"))
			{
				String overlays = parser.getAttributeValue(null, "overlays");
				((ContainerOverlay) overlay).overlayStates.put(parser.getAttributeValue(null, "id"),
						new LinkedHashSet<String>(Arrays.asList((overlays != null ? overlays : "").split(","))));
				endLeaf(parser, "state");
			}
			else if (name.equals("event"))
				((ContainerOverlay) overlay).overlayEvents.add(readLeaf(parser, new OverlayEvent(), root));
			else if (name.equals("layout"))
			{
				boolean landscape = convertToBoolean(parser.getAttributeValue(null, "isLandscape"));
				SlideshowOverlay.Layout layout = new SlideshowOverlay.Layout();
				readAttributes(parser, layout, root, "isLandscape");
				layout.buttons = new ArrayList<SlideshowOverlay.Button>();
				while (parser.nextTag() == XmlPullParser.START_TAG)
				{
					parser.require(XmlPullParser.START_TAG, null, "button");
					layout.buttons.add(readLeaf(parser, new SlideshowOverlay.Button(), root));
				}
				addTo(overlay, landscape ? "landscapeLayout" : "portraitLayout", null, layout);
			}
			else
				((BindableOverlay) overlay).bindings.add(readBinding(parser, root));
		}
		if (overlay instanceof ContainerOverlay)
			return toMultiStateOverlay((ContainerOverlay) overlay);
		if (overlay instanceof SlideshowOverlay)
			return toMultiStateOverlay((SlideshowOverlay) overlay);
		return overlay;
	}

	private IOverlayBinding readBinding(XmlPullParser parser, File root) throws Exception
	{
		if (parser.getName().equals("match"))
			return readLeaf(parser, new MatchOverlayBinding(), root);
		parser.require(XmlPullParser.START_TAG, null, "onEvent");
		OnEventOverlayBinding binding = new OnEventOverlayBinding(null);
		readAttributes(parser, binding, root);
		parser.nextTag();
		binding.action = readAction(parser, root);
		endLeaf(parser, "onEvent");
		return binding;
	}

	private BaseOverlayAction readAction(XmlPullParser parser, File root) throws Exception
	{
		String name = parser.getName();
		if (name.equals("sequence") || name.equals("parallel"))
		{
			OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.fromString(name));
			readAttributes(parser, group, root);
			group.actions = new ArrayList<BaseOverlayAction>();
			while (parser.nextTag() == XmlPullParser.START_TAG)
				group.actions.add(readAction(parser, root));
			return group;
		}
		OverlayAction action;
		switch (name)
		{
			case "changeState": action = new ChangeStateOverlayAction(); break;
			case "nextState": action = new NextStateOverlayAction(true); break;
			case "openLink": action = new OpenLinkAction(null, false, false); break;
			case "pause": action = new PauseOverlayAction(); break;
			case "playSlideshow": action = new PlaySlideshowOverlayAction(); break;
			case "reset": action = new ResetOverlayAction(); break;
			case "setProperty": action = new SetPropertyOverlayAction(); break;
			case "sleep": action = new SleepOverlayAction(); break;
			case "start": action = new StartOverlayAction(); break;
			case "stop": action = new StopOverlayAction(); break;
			default: throw new IllegalArgumentException("Unknown action " + name);
		}
		return readLeaf(parser, action, root);
	}

	/**
	 * Reads an element without children into target.
	 */
	private static <T> T readLeaf(XmlPullParser parser, T target, File root, String... skipped) throws Exception
	{
		readAttributes(parser, target, root, skipped);
		endLeaf(parser, parser.getName());
		return target;
	}

	private static void endLeaf(XmlPullParser parser, String name) throws Exception
	{
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, name);
	}

	/**
	 * Sets the public field named by each attribute of the current element, but the skipped ones.
	 */
	@SuppressWarnings("unchecked")
	private static void readAttributes(XmlPullParser parser, Object target, File root, String... skipped) throws Exception
	{
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			String value = parser.getAttributeValue(i);
			if (Arrays.asList(skipped).contains(parser.getAttributeName(i)))
				continue;
			Field field = target.getClass().getField(parser.getAttributeName(i));
			if (Collection.class.isAssignableFrom(field.getType()))
				((Collection<String>) field.get(target)).addAll(Arrays.asList(value.split(",")));
			else if (Map.class.isAssignableFrom(field.getType()))
				for (String pair : value.split(","))
					((Map<String, String>) field.get(target)).put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
			else
				field.set(target, convert(target, field, value, root));
		}
	}

	private static Object convert(Object target, Field field, String value, File root) throws Exception
	{
		Class<?> type = field.getType();
		if (type == String.class)
			return value;
		if (type == boolean.class || type == Boolean.class)
			return convertToBoolean(value);
		if (type == int.class || type == Integer.class)
			return Long.decode(value).intValue();
		if (type == long.class || type == Long.class)
			return Long.valueOf(value);
		if (type == float.class)
			return Float.valueOf(value);
		if (type == Date.class)
			return parseDateString(value);
		if (type == Uri.class)
			return field.getName().equals("uri") && (target instanceof HyperlinkOverlay || target instanceof OpenLinkAction) ? Uri.parse(value) : resolve(value, root);
		String[] parts = value.split(type == Dimension.class ? "x" : ",");
		if (type == Dimension.class)
			return new Dimension(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		if (type == Rect.class)
			return new Rect(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
					Integer.parseInt(parts[0]) + Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) + Integer.parseInt(parts[3]));
		if (type == PointF.class)
			return new PointF(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
		// Enums, TargetDimension and Version parse through their own fromString.
		for (Method method : type.getDeclaredMethods())
			if (method.getName().equals("fromString") && Modifier.isStatic(method.getModifiers()))
				return method.invoke(null, value);
		throw new IllegalArgumentException("Cannot read " + field.getName());
	}

	private static Uri resolve(String path, File root)
	{
		return path.contains(":") ? Uri.parse(path) : Uri.fromFile(new File(root, path));
	}

	/**
	 * Puts item into owner's field: appended to a list, put under key in a map, in the next free
	 * slot of an array, or else assigned.
	 */
	@SuppressWarnings("unchecked")
	private static void addTo(Object owner, String fieldName, String key, Object item) throws Exception
	{
		Field field = owner.getClass().getField(fieldName);
		Object value = field.get(owner);
		if (value == null && Map.class.isAssignableFrom(field.getType()))
			field.set(owner, value = new LinkedHashMap<String, Object>());
		else if (value == null && List.class.isAssignableFrom(field.getType()))
			field.set(owner, value = new ArrayList<Object>());
		if (value instanceof Map)
			((Map<String, Object>) value).put(key, item);
		else if (value instanceof List)
			((List<Object>) value).add(item);
		else if (value instanceof Object[])
			((Object[]) value)[Arrays.asList((Object[]) value).indexOf(null)] = item;
		else
			field.set(owner, item);
	}

	/**
	 * Adds an overlay to the portrait and/or landscape list of owner, by the bounds it has.
	 */
	private static void addOverlay(Object owner, String suffix, Overlay overlay) throws Exception
	{
		if (overlay != null && overlay.portraitBounds != null)
			addTo(owner, "portrait" + suffix, null, overlay);
		if (overlay != null && overlay.landscapeBounds != null)
			addTo(owner, "landscape" + suffix, null, overlay);
	}

	private static Asset toAsset(AssetType type, Uri uri, Dimension size, int pageIndex)
	{
		if (type == AssetType.PDF)
			return new PdfAsset(uri, pageIndex, size);
		if (type == AssetType.HTML)
			return new HtmlAsset(uri, size);
		return new RasterAsset(uri, size);
	}

	private static ArticleDescriptor toArticleDescriptor(ContentStack stack, File root, boolean isRightBinding)
	{
		ArticleDescriptor descriptor = new ArticleDescriptor();
		descriptor.root = root;
		// Text the file leaves out stays null, so it does not replace what the article already has.
		descriptor.section = Strings.emptyToNull(stack.section);
		descriptor.title = Strings.emptyToNull(stack.title);
		descriptor.description = Strings.emptyToNull(stack.description);
		descriptor.author = Strings.emptyToNull(stack.author);
		descriptor.kicker = Strings.emptyToNull(stack.kicker);
		descriptor.tags = stack.tags;
		descriptor.intents = stack.intents;
		descriptor.otherMetadata = stack.otherMetadata;
		descriptor.hasPhoto = stack.hasPhoto;
		descriptor.hasVideo = stack.hasVideo;
		descriptor.hasAudio = stack.hasAudio;
		descriptor.hasSlideshow = stack.hasSlideshow;
		descriptor.isAdvertisement = stack.isAdvertisement;
		descriptor.hideFromToc = stack.hideFromToc;
		descriptor.isTrustedContent = stack.isTrustedContent;
		descriptor.lastUpdated = stack.lastUpdated;
		descriptor.alwaysDisplayOverlays = stack.alwaysDisplayOverlays;
		descriptor.enableZooming = stack.enableZooming;
		descriptor.tocThumbnail = stack.toc != null ? stack.toc.toString() : null;
		descriptor.targetDimensions = stack.targetDimensions;
		descriptor.formatVersion = stack.formatVersion;
		descriptor.targetViewerVersion = stack.targetViewerVersion != null ? stack.targetViewerVersion : FolioXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION;
		descriptor.portraitLayoutPolicy = descriptor.landscapeLayoutPolicy = stack.layout;
		descriptor.isPortraitSmoothscrolling = stack.smoothScrolling == SupportedOrientations.BOTH || stack.smoothScrolling == SupportedOrientations.PORTRAIT_ONLY;
		descriptor.isLandscapeSmoothscrolling = stack.smoothScrolling == SupportedOrientations.BOTH || stack.smoothScrolling == SupportedOrientations.LANDSCAPE_ONLY;
		// Without an orientation attribute, the article supports the orientations it has pages for.
		descriptor.orientations = stack.orientation != null ? stack.orientation
				: stack.portraitAssets == null ? (stack.landscapeAssets == null ? null : SupportedOrientations.LANDSCAPE_ONLY)
				: (stack.landscapeAssets == null ? SupportedOrientations.PORTRAIT_ONLY : SupportedOrientations.BOTH);
		boolean reversed = isRightBinding && stack.layout == LayoutType.HORIZONTAL;
		descriptor.portraitTiles = toTiles(stack.portraitAssets, stack.portraitOverlays, stack, false, reversed);
		descriptor.landscapeTiles = toTiles(stack.landscapeAssets, stack.landscapeOverlays, stack, true, reversed);
		descriptor.portraitPages = descriptor.portraitTiles != null ? descriptor.portraitTiles.size() : null;
		descriptor.landscapePages = descriptor.landscapeTiles != null ? descriptor.landscapeTiles.size() : null;
		return descriptor;
	}

	private static List<Tile> toTiles(List<ContentStackAsset> assets, List<Overlay> overlays, ContentStack stack, boolean landscape, boolean reversed)
	{
		if (assets == null)
			return null;
		List<ContentStackAsset> pages = new ArrayList<ContentStackAsset>(assets);
		if (reversed)
			Collections.reverse(pages);
		boolean horizontal = stack.layout == LayoutType.HORIZONTAL;
		List<Tile> tiles = new ArrayList<Tile>();
		int offset = 0;
		for (ContentStackAsset page : pages)
		{
			Asset thumbnail = toAsset(page.thumbnail, stack, landscape);
			if (page.content.type == AssetType.PDF && !(thumbnail instanceof RasterAsset))
				throw new IllegalArgumentException("A pdf page needs a raster thumbnail");
			Dimension size = page.content.size != null ? page.content.size : pageSize(stack.targetDimensions, landscape);
			Rect bounds = horizontal ? new Rect(offset, 0, offset + size.width, size.height) : new Rect(0, offset, size.width, offset + size.height);
			offset += horizontal ? size.width : size.height;
			tiles.add(new Tile(tiles.size(), toAsset(page.content.type, page.content.source, size, page.content.paginated ? assets.indexOf(page) + 1 : 0), bounds,
					thumbnail, toAsset(page.scrubber, stack, landscape)));
		}
		for (Overlay overlay : overlays != null ? overlays : Collections.<Overlay>emptyList())
		{
			Rect bounds = landscape ? overlay.landscapeBounds : overlay.portraitBounds;
			Tile holder = tiles.get(0);
			for (Tile tile : tiles)
				if (tile.bounds.contains(bounds.left, bounds.top))
					holder = tile;
			holder.overlays.add(overlay);
		}
		return tiles;
	}

	private static Asset toAsset(AssetRendition rendition, ContentStack stack, boolean landscape)
	{
		return rendition == null ? null
				: toAsset(rendition.type, rendition.source, rendition.size != null ? rendition.size : pageSize(stack.targetDimensions, landscape), 0);
	}

	private static Dimension pageSize(TargetDimension target, boolean landscape)
	{
		return landscape ? new Dimension(target.wideDimension, target.narrowDimension) : new Dimension(target.narrowDimension, target.wideDimension);
	}

	private static MultiStateOverlay newMultiStateOverlay(Overlay from)
	{
		MultiStateOverlay overlay = new MultiStateOverlay(from.id);
		overlay.portraitBounds = from.portraitBounds;
		overlay.landscapeBounds = from.landscapeBounds;
		overlay.contentDescriptionForAutomation = from.contentDescriptionForAutomation;
		return overlay;
	}

	private static MultiStateOverlay toMultiStateOverlay(ContainerOverlay container)
	{
		MultiStateOverlay overlay = newMultiStateOverlay(container);
		overlay.bindings.addAll(container.bindings);
		overlay.hiddenUntilTriggered = container.hiddenUntilTriggered;
		overlay.circularViewEnabled = container.circularViewEnabled;
		overlay.stateTransitionDuration = container.stateTransitionDuration;
		Map<String, Set<String>> states = container.overlayStates.isEmpty()
				? Collections.<String, Set<String>>singletonMap(container.id, null) : container.overlayStates;
		for (Map.Entry<String, Set<String>> entry : states.entrySet())
		{
			MultiStateOverlay.State state = new MultiStateOverlay.State(entry.getKey(), overlay);
			for (Overlay child : container.portraitChildren)
				if (entry.getValue() == null || entry.getValue().contains(child.id))
					state.portraitChildren.add(child);
			for (Overlay child : container.landscapeChildren)
				if (entry.getValue() == null || entry.getValue().contains(child.id))
					state.landscapeChildren.add(child);
			overlay.states.put(state.id, state);
		}
		overlay.defaultState = overlay.states.get(container.defaultState != null ? container.defaultState : states.keySet().iterator().next());
		for (OverlayEvent event : container.overlayEvents)
			if (event.handler == OverlayEvent.Handler.CHANGE_STATE)
				overlay.swipeBehavior = MultiStateOverlay.SwipeBehavior.valueOf((event.type == OverlayEvent.Type.HORIZONTAL_SWIPE ? "HORIZONTAL" : "VERTICAL")
						+ (event.reverseDirection ? "_REVERSE" : ""));
		return overlay;
	}

	private static MultiStateOverlay toMultiStateOverlay(SlideshowOverlay slideshow) throws Exception
	{
		MultiStateOverlay overlay = newMultiStateOverlay(slideshow);
		overlay.swipeBehavior = slideshow.swipeEnabled ? MultiStateOverlay.SwipeBehavior.HORIZONTAL : MultiStateOverlay.SwipeBehavior.NONE;
		overlay.circularViewEnabled = slideshow.loopCount != 0;
		overlay.stateTransitionDuration = slideshow.crossFadeImages ? Math.round(slideshow.crossFadeImageDelay * 1000) : 0;
		Set<String> slides = new LinkedHashSet<String>();
		for (Map<String, Asset> assets : Arrays.asList(slideshow.portraitAssets, slideshow.landscapeAssets))
			if (assets != null)
				slides.addAll(assets.keySet());
		for (SlideshowOverlay.Layout layout : Arrays.asList(slideshow.portraitLayout, slideshow.landscapeLayout))
			for (SlideshowOverlay.Button button : layout != null ? layout.buttons : Collections.<SlideshowOverlay.Button>emptyList())
				slides.removeAll(Arrays.asList(button.defaultId, button.selectedId));
		for (String slide : slides)
		{
			MultiStateOverlay.State state = new MultiStateOverlay.State(slide, overlay);
			addSlide(slideshow, slide, false, state.portraitChildren);
			addSlide(slideshow, slide, true, state.landscapeChildren);
			overlay.states.put(slide, state);
		}
		if (slideshow.defaultSelected && !slides.isEmpty())
			overlay.defaultState = overlay.states.get(slides.iterator().next());
		if (slideshow.tapEnabled)
			overlay.bindings.add(onEvent(OnEventOverlayBinding.Type.CLICK, new NextStateOverlayAction(true)));
		if (slideshow.autoStart)
		{
			SleepOverlayAction sleep = new SleepOverlayAction();
			sleep.timeInMs = Math.round(slideshow.autoStartDelay * 1000);
			PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
			play.delayInMs = Math.round(slideshow.autoTransitionDuration * 1000);
			play.stopAtEnd = slideshow.autoPlayStopAtLast;
			play.reverseDirection = slideshow.reverseImageOrder;
			play.stateTransitionDurationInMs = overlay.stateTransitionDuration;
			overlay.bindings.add(onEvent(OnEventOverlayBinding.Type.ENTERVIEW, sequence(sleep, play)));
		}
		return overlay;
	}

	/**
	 * Adds to one state's children of one orientation the slide's image and the buttons.
	 */
	private static void addSlide(SlideshowOverlay slideshow, String slide, boolean landscape, List<Overlay> children) throws Exception
	{
		Map<String, Asset> assets = landscape ? slideshow.landscapeAssets : slideshow.portraitAssets;
		SlideshowOverlay.Layout layout = landscape ? slideshow.landscapeLayout : slideshow.portraitLayout;
		Rect bounds = landscape ? slideshow.landscapeBounds : slideshow.portraitBounds;
		String prefix = landscape ? "landscape" : "portrait";
		if (assets == null || bounds == null || !assets.containsKey(slide))
			return;
		ImageOverlay image = new ImageOverlay(slide);
		addTo(image, prefix + "Asset", null, assets.get(slide));
		addTo(image, prefix + "Bounds", null, layout != null && layout.displayBounds != null ? layout.displayBounds : new Rect(0, 0, bounds.width(), bounds.height()));
		children.add(image);
		for (SlideshowOverlay.Button button : layout != null ? layout.buttons : Collections.<SlideshowOverlay.Button>emptyList())
		{
			// Each state has its own buttons, so their ids name the state too: the binding service
			// keeps one view per id.
			ButtonOverlay buttonOverlay = new ButtonOverlay(slideshow.id + "/" + slide + "/" + button.targetId);
			addTo(buttonOverlay, prefix + "Bounds", null, button.bounds);
			addTo(buttonOverlay, prefix + "NormalAsset", null, assets.get(slide.equals(button.targetId) ? button.selectedId : button.defaultId));
			ChangeStateOverlayAction change = new ChangeStateOverlayAction();
			change.target = slideshow.id;
			change.state = button.targetId;
			StopOverlayAction stop = new StopOverlayAction();
			stop.target = slideshow.id;
			buttonOverlay.bindings.add(onEvent(OnEventOverlayBinding.Type.CLICK, button.stopEnabled ? sequence(stop, change) : change));
			children.add(buttonOverlay);
		}
	}

	private static OnEventOverlayBinding onEvent(OnEventOverlayBinding.Type type, BaseOverlayAction action)
	{
		OnEventOverlayBinding binding = new OnEventOverlayBinding(type);
		binding.action = action;
		return binding;
	}

	private static OverlayActionGroup sequence(BaseOverlayAction... actions)
	{
		OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
		group.actions = new ArrayList<BaseOverlayAction>(Arrays.asList(actions));
		return group;
	}
}
