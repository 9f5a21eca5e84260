package standin.solr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.util.JavaBinCodec;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for a Solr server, which can't be had here: instead of a Lucene index it keeps the
 * documents of each core in memory (lost on restart) and answers what solrj's HttpSolrServer sends
 * to &lt;url&gt;/&lt;core&gt;/update and &lt;url&gt;/&lt;core&gt;/select. Updates are solrj's XML
 * (add documents, delete by id or query) and become visible on commit or optimize; a query is a
 * plain keyword expression (terms, AND, OR, NOT, field:value, *:*) whose terms match whole words
 * (case-insensitive, a trailing * for a prefix) of any field, or of the named field, with filter
 * queries, start, rows, sort and fl; groups, ranges, phrases and a dangling operator are answered
 * as a syntax error. Every answer is javabin, written with solrj's own codec.<br>
 * Replacement of an outside server, written for this project.
 */
public class SolrStandInServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** Committed documents by core, then by id; each document maps a field to its values. */
	private final Map<String, Map<String, Map<String, List<String>>>> cores = new HashMap<>();

	/** Updates not yet committed, by core. */
	private final Map<String, List<Runnable>> pending = new HashMap<>();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doPost(request, response);
	}

	@Override
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String[] path = String.valueOf(request.getPathInfo()).split("/");
		if (path.length != 3 || !("select".equals(path[2]) || "update".equals(path[2]))) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String core = path[1];
		NamedList<Object> answer = new NamedList<>();
		SimpleOrderedMap<Object> header = new SimpleOrderedMap<>();
		header.add("status", 0);
		header.add("QTime", 0);
		answer.add("responseHeader", header);
		try {
			if ("select".equals(path[2])) {
				answer.add("response", select(core, request));
			} else {
				update(core, request);
			}
		} catch (IllegalArgumentException e) {
			// as Solr answers a query it cannot parse: status 400 and the reason under error/msg
			SimpleOrderedMap<Object> error = new SimpleOrderedMap<>();
			error.add("msg", "org.apache.solr.search.SyntaxError: " + e.getMessage());
			error.add("code", HttpServletResponse.SC_BAD_REQUEST);
			answer.add("error", error);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
		response.setContentType("application/octet-stream");
		new JavaBinCodec().marshal(answer, response.getOutputStream());
	}

	/** Applies the XML body (add, delete) as pending updates; commits on commit or optimize. */
	private void update(String core, HttpServletRequest request) throws IOException {
		List<Runnable> queue = pending.computeIfAbsent(core, k -> new ArrayList<>());
		Map<String, Map<String, List<String>>> docs = cores.computeIfAbsent(core, k -> new LinkedHashMap<>());
		String type = request.getContentType();
		if (type != null && type.contains("xml")) {
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(request.getInputStream())
						.getDocumentElement();
			} catch (Exception e) {
				throw new IllegalArgumentException("invalid update XML: " + e.getMessage());
			}
			for (Element command : children(root.getTagName().equals("update") ? root : wrap(root))) {
				if (command.getTagName().equals("add")) {
					for (Element doc : children(command)) {
						Map<String, List<String>> fields = new LinkedHashMap<>();
						for (Element field : children(doc)) {
							fields.computeIfAbsent(field.getAttribute("name"), k -> new ArrayList<>()).add(field.getTextContent());
						}
						String id = fields.get("id").get(0);
						queue.add(() -> docs.put(id, fields));
					}
				} else if (command.getTagName().equals("delete")) {
					for (Element target : children(command)) {
						String text = target.getTextContent();
						if (target.getTagName().equals("id")) {
							queue.add(() -> docs.remove(text));
						} else {
							Predicate<Map<String, List<String>>> query = parse(text);
							queue.add(() -> docs.values().removeIf(query));
						}
					}
				}
			}
		}
		if ("true".equals(request.getParameter("commit")) || "true".equals(request.getParameter("optimize"))) {
			queue.forEach(Runnable::run);
			queue.clear();
		}
	}

	/** The documents of the core that match q and every fq, sorted, paged, with the fields of fl. */
	private SolrDocumentList select(String core, HttpServletRequest request) {
		Predicate<Map<String, List<String>>> query = parse(request.getParameter("q"));
		String[] filters = request.getParameterValues("fq");
		for (int i = 0; filters != null && i < filters.length; i++) {
			query = query.and(parse(filters[i]));
		}
		List<Map<String, List<String>>> found = new ArrayList<>();
		for (Map<String, List<String>> doc : cores.getOrDefault(core, Collections.emptyMap()).values()) {
			if (query.test(doc)) {
				found.add(doc);
			}
		}
		String sort = request.getParameter("sort");
		if (sort != null && !sort.trim().isEmpty()) {
			String[] s = sort.trim().split("\\s+");
			Comparator<Map<String, List<String>>> order = Comparator.comparing(d -> first(d, s[0]),
					Comparator.nullsFirst(Comparator.naturalOrder()));
			found.sort(s.length > 1 && s[1].equals("desc") ? order.reversed() : order);
		}
		int start = intParameter(request, "start", 0);
		int rows = intParameter(request, "rows", 10);
		String fl = request.getParameter("fl");
		List<String> names = fl == null || fl.equals("*") ? null : List.of(fl.split("[,\\s]+"));
		SolrDocumentList list = new SolrDocumentList();
		list.setNumFound(found.size());
		list.setStart(start);
		for (int i = start; i < found.size() && i < start + rows; i++) {
			SolrDocument doc = new SolrDocument();
			for (Map.Entry<String, List<String>> e : found.get(i).entrySet()) {
				if (names == null || names.contains(e.getKey())) {
					doc.setField(e.getKey(), e.getValue().size() == 1 ? e.getValue().get(0) : e.getValue());
				}
			}
			list.add(doc);
		}
		return list;
	}

	/**
	 * Parses a keyword expression, read left to right: terms joined by AND, OR (also between two
	 * terms with no operator, as Solr's default) and NOT before a term.
	 */
	private static Predicate<Map<String, List<String>>> parse(String q) {
		if (q == null || q.trim().isEmpty()) {
			throw new IllegalArgumentException("empty query");
		}
		Predicate<Map<String, List<String>>> result = null;
		String operator = null;
		boolean not = false;
		for (String token : q.trim().split("\\s+")) {
			if (token.replaceAll("\\\\.", "").matches(".*[()\\[\\]{}\"].*")) {
				throw new IllegalArgumentException("Cannot parse '" + q + "': groups, ranges and phrases are not supported");
			} else if (token.equals("AND") || token.equals("OR")) {
				operator = token;
			} else if (token.equals("NOT")) {
				not = true;
			} else {
				Predicate<Map<String, List<String>>> term = term(token.replaceAll("\\\\(.)", "$1"));
				term = not ? term.negate() : term;
				result = result == null ? term : "AND".equals(operator) ? result.and(term) : result.or(term);
				operator = null;
				not = false;
			}
		}
		if (result == null || not || operator != null) {
			throw new IllegalArgumentException("Cannot parse '" + q + "': a term is missing");
		}
		return result;
	}

	/** One term: *:*, field:value (whole value) or a word of any field. */
	private static Predicate<Map<String, List<String>>> term(String token) {
		if (token.equals("*:*")) {
			return doc -> true;
		}
		int colon = token.indexOf(':');
		if (colon > 0) {
			String field = token.substring(0, colon);
			String value = token.substring(colon + 1);
			return doc -> doc.getOrDefault(field, Collections.emptyList()).contains(value);
		}
		String word = token.toLowerCase(Locale.ROOT);
		boolean prefix = word.endsWith("*");
		String stem = prefix ? word.substring(0, word.length() - 1) : word;
		return doc -> {
			for (List<String> values : doc.values()) {
				for (String value : values) {
					for (String w : value.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
						if (prefix ? w.startsWith(stem) : w.equals(stem)) {
							return true;
						}
					}
				}
			}
			return false;
		};
	}

	private static String first(Map<String, List<String>> doc, String field) {
		List<String> values = doc.get(field);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	private static int intParameter(HttpServletRequest request, String name, int defaultValue) {
		String value = request.getParameter(name);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	/** A lone add or delete element as the one child of a wrapper, so both forms read alike. */
	private static Element wrap(Element command) {
		Element wrapper = command.getOwnerDocument().createElement("update");
		wrapper.appendChild(command.cloneNode(true));
		return wrapper;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
