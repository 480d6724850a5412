package fr.evtara.journal.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in for the publisher's server (see StandInServer): its data folder, read anew
 * for every request so that edits show at once.
 *
 * <pre>
 * server.properties        accountId, integratorId, downloadQuota (-1: no limit)
 * users.txt                "email password" per line: the accounts that can sign in
 * store-orders.txt         "purchaseToken productId" per line: the purchases the store would
 *                          confirm; a receipt entitles only if its token is listed
 * folios/ID/folio.properties  the folio's fields (named like FolioDescriptor's), plus
 *                          section.NAME.version and article.DIR.FIELD (title, description, ...)
 * folios/ID/portrait.png, landscape.png   the cover previews
 * folios/ID/content/SECTION/DIR/...       one part per DIR: an article if it holds a Folio.xml,
 *                          else another part; articles are indexed in path order
 * </pre>
 */
final class SampleData
{
	/** Zip entries get this time, so that a part's package and MD5 only change with its files. */
	private static final long ENTRY_TIME = 1577836800000L;

	final File dir;
	final Properties server;

	private SampleData(File dir) throws IOException
	{
		this.dir = dir;
		this.server = readProperties(new File(dir, "server.properties"));
	}

	static SampleData load(File dir) throws IOException
	{
		return new SampleData(dir);
	}

	String accountId()
	{
		return server.getProperty("accountId", "");
	}

	String integratorId()
	{
		return server.getProperty("integratorId", "");
	}

	int downloadQuota()
	{
		return Integer.parseInt(server.getProperty("downloadQuota", "-1").trim());
	}

	/** email -> password */
	Map<String, String> users() throws IOException
	{
		return readPairs(new File(dir, "users.txt"));
	}

	/** purchase token -> product id */
	Map<String, String> storeOrders() throws IOException
	{
		return readPairs(new File(dir, "store-orders.txt"));
	}

	List<FolioData> folios() throws IOException
	{
		List<FolioData> folios = new ArrayList<>();
		File[] dirs = new File(dir, "folios").listFiles(File::isDirectory);
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File d : dirs) {
				folios.add(new FolioData(d));
			}
		}
		return folios;
	}

	FolioData folio(String id) throws IOException
	{
		File d = new File(new File(dir, "folios"), id);
		return id.contains("..") || id.contains("/") || !d.isDirectory() ? null : new FolioData(d);
	}

	/** The newest file time under folios/, in whole seconds: the folio list's Last-Modified. */
	long foliosLastModified() throws IOException
	{
		try (var paths = Files.walk(new File(dir, "folios").toPath())) {
			return paths.mapToLong(p -> p.toFile().lastModified()).max().orElse(0) / 1000 * 1000;
		}
	}

	static final class FolioData
	{
		final String id;
		final File dir;
		final Properties props;

		FolioData(File dir) throws IOException
		{
			this.id = dir.getName();
			this.dir = dir;
			this.props = readProperties(new File(dir, "folio.properties"));
		}

		String productId()
		{
			return props.getProperty("productId");
		}

		boolean isFree()
		{
			return Boolean.parseBoolean(props.getProperty("isFree", "false").trim());
		}

		int serverVersion()
		{
			return Integer.parseInt(props.getProperty("serverVersion", "1").trim());
		}

		/** The rendition, normalized to "wide x narrow". */
		String targetDimensions()
		{
			return normalizeDimension(props.getProperty("targetDimensions", ""));
		}

		/** section name -> its parts, in path order */
		Map<String, List<Part>> sections() throws IOException
		{
			Map<String, List<Part>> sections = new TreeMap<>();
			File[] sectionDirs = new File(dir, "content").listFiles(File::isDirectory);
			int index = 0;
			if (sectionDirs != null) {
				Arrays.sort(sectionDirs);
				for (File sectionDir : sectionDirs) {
					List<Part> parts = new ArrayList<>();
					File[] partDirs = sectionDir.listFiles(File::isDirectory);
					Arrays.sort(partDirs);
					for (File partDir : partDirs) {
						boolean isArticle = new File(partDir, "Folio.xml").isFile();
						parts.add(new Part(this, sectionDir.getName(), partDir, isArticle ? index++ : null));
					}
					sections.put(sectionDir.getName(), parts);
				}
			}
			return sections;
		}

		int sectionVersion(String section)
		{
			return Integer.parseInt(props.getProperty("section." + section + ".version", "" + serverVersion()).trim());
		}

		Part part(String partId) throws IOException
		{
			for (List<Part> parts : sections().values()) {
				for (Part part : parts) {
					if (part.id.equals(partId)) {
						return part;
					}
				}
			}
			return null;
		}

		/**
		 * The folio as the list and the entitlement verification give it: every plain key of
		 * folio.properties as an element, the computed id, downloadSize, hasSections and
		 * lastUpdated, and its sections with their versions (so that a download knows them before
		 * it reads the manifest).
		 */
		String toXml() throws IOException
		{
			StringBuilder xml = new StringBuilder("<folio>").append(Http.element("id", id));
			for (String key : new TreeSet<>(props.stringPropertyNames())) {
				if (!key.contains(".")) {
					xml.append(Http.element(key, props.getProperty(key).trim()));
				}
			}
			long size = 0;
			Map<String, List<Part>> sections = sections();
			for (List<Part> parts : sections.values()) {
				for (Part part : parts) {
					size += part.zip.length;
				}
			}
			long updated = 0;
			try (var paths = Files.walk(dir.toPath())) {
				updated = paths.mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
			}
			xml.append(Http.element("downloadSize", size))
				.append(Http.element("hasSections", sections.size() > 1))
				.append(Http.element("lastUpdated", Http.isoDate(updated))).append("<sections>");
			for (String section : sections.keySet()) {
				xml.append("<section>").append(Http.element("name", section))
					.append(Http.element("serverVersion", sectionVersion(section))).append("</section>");
			}
			return xml.append("</sections></folio>\n").toString();
		}

		/** Sections and parts with what the download needs: versions, sizes and MD5s. */
		String manifestXml() throws IOException
		{
			StringBuilder sectionsXml = new StringBuilder();
			StringBuilder articlesXml = new StringBuilder();
			long size = 0;
			for (Map.Entry<String, List<Part>> section : sections().entrySet()) {
				sectionsXml.append("<section>").append(Http.element("name", section.getKey()))
					.append(Http.element("serverVersion", sectionVersion(section.getKey()))).append("</section>");
				for (Part part : section.getValue()) {
					size += part.zip.length;
					articlesXml.append("<article>").append(part.identity())
						.append(Http.element("serverVersion", part.version))
						.append(Http.element("downloadSize", part.zip.length))
						.append(Http.element("uncompressedSize", part.uncompressedSize))
						.append(Http.element("md5", part.md5))
						.append(Http.element("downloadPriority", part.index == null || part.index == 0 ? "high" : "medium"))
						.append("</article>\n");
				}
			}
			return "<folio>" + Http.element("id", id) + Http.element("serverVersion", serverVersion())
				+ Http.element("downloadSize", size) + "\n<sections>" + sectionsXml + "</sections>\n<articles>\n"
				+ articlesXml + "</articles></folio>\n";
		}

		/** Each part's article.DIR.FIELD properties as elements. */
		String metadataXml() throws IOException
		{
			StringBuilder xml = new StringBuilder("<folio>").append(Http.element("id", id)).append("\n<articles>\n");
			for (List<Part> parts : sections().values()) {
				for (Part part : parts) {
					xml.append("<article>").append(part.identity());
					String prefix = "article." + part.serverId + ".";
					for (String key : new TreeSet<>(props.stringPropertyNames())) {
						if (key.startsWith(prefix)) {
							xml.append(Http.element(key.substring(prefix.length()), props.getProperty(key).trim()));
						}
					}
					xml.append("</article>\n");
				}
			}
			return xml.append("</articles></folio>\n").toString();
		}
	}

	/**
	 * One part: its files packed as a zip whose entries are relative to the part's root.
	 */
	static final class Part
	{
		final String id;
		final String serverId;
		final String section;
		final Integer index;
		final int version;
		final byte[] zip;
		final long uncompressedSize;
		final String md5;

		Part(FolioData folio, String section, File partDir, Integer index) throws IOException
		{
			this.serverId = partDir.getName();
			this.id = folio.id + "-" + serverId;
			this.section = section;
			this.index = index;
			this.version = folio.sectionVersion(section);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			long uncompressed = 0;
			try (ZipOutputStream zip = new ZipOutputStream(bytes); var paths = Files.walk(partDir.toPath())) {
				for (File file : paths.map(p -> p.toFile()).filter(File::isFile).sorted().toList()) {
					ZipEntry entry = new ZipEntry(partDir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
					entry.setTime(ENTRY_TIME);
					zip.putNextEntry(entry);
					byte[] content = Files.readAllBytes(file.toPath());
					zip.write(content);
					zip.closeEntry();
					uncompressed += content.length;
				}
			}
			this.zip = bytes.toByteArray();
			this.uncompressedSize = uncompressed;
			this.md5 = md5(zip);
		}

		/** id, serverId, section and (for articles) index as elements. */
		String identity()
		{
			return Http.element("id", id) + Http.element("serverId", serverId) + Http.element("section", section)
				+ Http.element("index", index);
		}
	}

	/** Lower-case hex MD5. */
	static String md5(byte[] bytes)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "2048x1536" from "1536x2048" or "2048x1536"; the text as is when it isn't a dimension. */
	static String normalizeDimension(String dimension)
	{
		String[] sides = dimension.trim().split("x");
		try {
			int a = Integer.parseInt(sides[0]);
			int b = Integer.parseInt(sides[1]);
			return Math.max(a, b) + "x" + Math.min(a, b);
		} catch (RuntimeException e) {
			return dimension.trim();
		}
	}

	private static Properties readProperties(File file) throws IOException
	{
		Properties props = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		return props;
	}

	/** "key value" lines; blank lines and lines starting with # are skipped. */
	private static Map<String, String> readPairs(File file) throws IOException
	{
		Map<String, String> pairs = new HashMap<>();
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] fields = line.trim().split("\\s+", 2);
				if (fields.length == 2 && !fields[0].startsWith("#")) {
					pairs.put(fields[0], fields[1].trim());
				}
			}
		}
		return pairs;
	}
}
