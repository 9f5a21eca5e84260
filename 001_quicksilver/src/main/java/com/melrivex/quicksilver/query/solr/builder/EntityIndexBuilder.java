/*
 * Turns the rows of one unit into Solr documents for the "entity" core. The constructor resolves
 * the unit, its keyword fields and the columns to read, and opens the client. build() pages
 * through the rows that match the optional where clause and fetches each page's attachments in one
 * query. It buffers one document per row and sends a batch whenever the batch's size estimate
 * reaches the commit size, while build(UUID) indexes and commits a single row. The document buffer
 * and batch counters are shared across calls and reset only after a successful commit.
 */
package com.melrivex.quicksilver.query.solr.builder;

import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.query.KeywordHome;
import com.melrivex.quicksilver.query.solr.SolrUtil;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityIndexBuilder {
	private static final Logger logger = LoggerFactory.getLogger(EntityIndexBuilder.class);

	/**
	 * Threshold for batchByteCount, which sums character counts of the indexed values, not encoded
	 * bytes; it is read once per instance.
	 */
	private final int COMMIT_SIZE = QsParameter.getSolrBuildCommitSize();
	private ServiceContext sc;
	private List<SolrInputDocument> documents = new ArrayList<SolrInputDocument>();
	private long totalByteCount = 0, batchByteCount = 0;
	/**
	 * Batch counters are reset by commitBatch, and totals keep growing for the builder's lifetime;
	 * batchCount counts successful commits.
	 */
	private int batchCount = 0, totalRowCount = 0, batchRowCount = 0;
	private long startMillis;
	private SolrServer server;
	private String[] select;
	private UnitModel unit;
	private List<FieldModel> keywordFields;
	private String where;

	public EntityIndexBuilder(ServiceContext sc, UUID unitId) {
		this(sc, unitId, null);
	}

	public EntityIndexBuilder(ServiceContext sc, UUID unitId, String where) {
		this.sc = sc;
		DaoContext dc = sc.getDaoContext();
		unit = UnitHome.getDao().getItem(dc, unitId);
		this.where = where;
		keywordFields = KeywordHome.getDao().getKeywordFields(dc, unitId);
		
		// A set, so a column used in several roles, such as a keyword field that is also the name
		// field, is selected once; the column order in select is not fixed.
		Set<String> selectSet = new HashSet<String>();
		selectSet.add(unit.getKeyField());
		selectSet.add(unit.getNameField());
		if (unit.recordCreateInfo()) {
			selectSet.add(unit.getCreateTimeField());
		}
		if (unit.recordUpdateInfo()) {
			selectSet.add(unit.getUpdateTimeField());
		}
		for (FieldModel field : keywordFields) {
			// Entity-type fields are read through their text column, the same choice addEntity
			// makes when reading values.
			selectSet.add(field.isEntityType() ? field.getTextField() : field.getName());
		}
		select = ArrayUtil.toStringArray(selectSet);

		// init Solr HTTP Server
		server = SolrUtil.getServer("entity");
	}

	public void build() {
		logger.info("Batch index start: unit={}, where={}", unit.getCode(), where);
		startMillis = System.currentTimeMillis();

		DataSet<?> ds = Registry.getEntityDao(unit.getId()).getItems(sc.getDaoContext(), select, where, null);
		PageDataSet<?> pds = PageDataSet.create(ds, QsParameter.getSolrBuildPageSize()).pageFirst();

		// The loop stops at the first empty page, so no matching rows means no documents and no
		// commit.
		while (!pds.isEmpty()) {
			Map<UUID, List<DiskFileModel>> map = getDiskFileMap(pds);
			for (Iterator<?> iterator = pds.iterator(); iterator.hasNext();) {
				Record r = (Record) iterator.next();
				UUID entityId = r.getUuid(unit.getKeyField());
				logger.debug("Batch index add entity: id={}", entityId);
				// map is null when the unit does not search attachments, and an entity without
				// files has no entry; both give null, which addEntity treats as no attachments.
				List<DiskFileModel> diskFiles = map == null ? null : map.get(entityId);
				addEntity(r, diskFiles);
				// Checked after each row, so a batch can pass COMMIT_SIZE by up to one row's
				// estimate, e.g. with a limit of 1000, rows estimated at 600 and 500 commit
				// together at 1100.
				if (batchByteCount >= COMMIT_SIZE) {
					commitBatch(true);
				}
			}
			pds.pageNext();
		}

		// Sends whatever remains after the last page; skipped when the last row happened to
		// trigger a commit.
		if (!documents.isEmpty()) {
			commitBatch(true);
		}
		String message = "Batch index finished: unit={}, totalTime={}ms, batchCount={}, rowCount={}, byteCount={}";
		long time = System.currentTimeMillis() - startMillis;
		logger.info(message, new Object[] { unit.getCode(), time, batchCount, totalRowCount, totalByteCount });
	}

	public void build(UUID entityId) {
		logger.debug("Entity index build start: unit={}, entityId={}", unit.getCode(), entityId);
		DaoContext dc = sc.getDaoContext();
		Record entity = Registry.getEntityDao(unit.getId()).getItem(dc, entityId, select);
		List<DiskFileModel> diskFiles = unit.isSearchAttachment() ? getDiskFiles(entityId) : null;
		addEntity(entity, diskFiles);
		long start = System.currentTimeMillis();
		// Commits without the batch log line, whose elapsed time uses startMillis, which only
		// build() sets; the batch counters still advance.
		commitBatch(false);
		if (logger.isDebugEnabled()) {
			String message = "Entity index build end: time={}ms, unit={}, entityId={}, entityName={}";
			long timeCost = System.currentTimeMillis() - start;
			String entityName = entity.getString(unit.getNameField());
			logger.debug(message, new Object[] { timeCost, unit.getCode(), entityId, entityName });
		}
	}

	/**
	 * Returns null for no ids; otherwise one row per attachment of the given entities in this
	 * unit, with the owning entity id and file name added as XEntityId and XFileName.
	 */
	private List<DiskFileModel> getDiskFiles(UUID... entityIds) {
		if (ArrayUtil.isEmpty(entityIds)) {
			return null;
		}
		DaoContext dc = sc.getDaoContext();
		String unitCode = QsParameter.getAttachmentUnitCode();
		String table = UnitHome.getDao().getItem(dc, unitCode).getTable();
		String sql = " select D.*, A.FEntityId as XEntityId, A.FName as XFileName from " + table
				+ " A inner join TsDiskFile D on D.FId = A.FDiskFileId where A.FUnitId = ? and A.FEntityId in ("
				+ StringUtil.join("?", entityIds.length) + ")";
		// Unit id first to match "FUnitId = ?", then the entity ids in placeholder order, one
		// placeholder per id.
		Object[] args = ArrayUtil.join(new Object[] { unit.getId(), entityIds });
		return Executor.getInstance().getObjectList(DiskFileModel.class, sql, args);
	}

	/**
	 * Groups a page's attachments by owning entity id, so build() runs one attachment query per
	 * page rather than one per row; returns null when the unit does not search attachments.
	 */
	private Map<UUID, List<DiskFileModel>> getDiskFileMap(DataSet<?> ds) {
		Map<UUID, List<DiskFileModel>> map = null;
		if (unit.isSearchAttachment()) {
			map = new HashMap<UUID, List<DiskFileModel>>();
			List<UUID> keys = new ArrayList<UUID>();
			for (Iterator<?> iterator = ds.iterator(); iterator.hasNext();) {
				Record r = (Record) iterator.next();
				keys.add(r.getUuid(unit.getKeyField()));
			}
			// getDiskFiles returns null only for no keys, which cannot happen here because build()
			// only calls this for a non-empty page.
			for (DiskFileModel diskFile : getDiskFiles(ArrayUtil.toUuidArray(keys))) {
				UUID entityId = diskFile.getUuid("XEntityId");
				if (!map.containsKey(entityId)) {
					map.put(entityId, new ArrayList<DiskFileModel>());
				}
				map.get(entityId).add(diskFile);
			}
		}
		return map;
	}

	/**
	 * Builds one document and adds its size estimate to the batch and total counters; the document
	 * is only buffered here and sent by commitBatch.
	 */
	private void addEntity(Record r, List<DiskFileModel> diskFiles) {
		int byteCount = 0;
		SolrInputDocument doc = new SolrInputDocument();

		// id
		doc.setField("id", r.getUuid(unit.getKeyField()));
		byteCount += 36; // UUID, 16 * 2 + 4(-)

		// type
		doc.setField("type", unit.getCode());
		byteCount += unit.getCode().length();

		// name
		String name = r.getString(unit.getNameField());
		doc.setField("name", name);
		byteCount += name.length();

		// createTime
		if (unit.recordCreateInfo()) {
			Date date = r.getDate(unit.getCreateTimeField());
			doc.setField("createTime", date);
			byteCount += (date == null ? 0 : date.toString().length());
		}

		// updateTime
		if (unit.recordUpdateInfo()) {
			Date date = r.getDate(unit.getUpdateTimeField());
			doc.setField("updateTime", date);
			byteCount += (date == null ? 0 : date.toString().length());
		}

		// keywordFieldValues
		List<String> fieldValues = new ArrayList<String>();
		for (FieldModel field : keywordFields) {
			String text = r.getString(field.isEntityType() ? field.getTextField() : field.getName());
			// HTML values are unescaped before their length is counted, so "&lt;b&gt;" counts as
			// the 3 characters of "<b>".
			if ("HtmlBox".equals(field.getType())) {
				text = StringUtil.unescapeHtml(text);
			}
			// Empty values are left out of both the list and the estimate, e.g. values "  Acme "
			// and "" add one entry "Acme" counting 4.
			if (!StringUtil.isEmpty(text)) {
				text = text.trim();
				fieldValues.add(text);
				byteCount += text.length();
			}
		}
		logger.debug("Fields text: {}", fieldValues);
		doc.setField("keywordFieldValues", ArrayUtil.toStringArray(fieldValues));

		// attachments
		List<String> attachmentTexts = new ArrayList<String>();
		if (diskFiles != null) {
			for (DiskFileModel diskFile : diskFiles) {
				// Each attachment is read in its own try, so one unreadable or unconvertible file
				// is logged and skipped while the others are still indexed.
				try {
					long start = System.currentTimeMillis();
					String text = DiskFileHome.getService().getText(sc, diskFile);
					long timeCost = System.currentTimeMillis() - start;
					int size = text == null ? 0 : text.length();
					logger.debug("attachment text loaded. time={}ms, size={}", timeCost, size);
					if (!StringUtil.isEmpty(text)) {
						attachmentTexts.add(text);
						byteCount += text.length();
					}
				} catch (Exception e) {
					logger.error("cannot read or generate text file", e);
				}
			}
			logger.debug("Attachments text: {}", attachmentTexts);
		}
		// Set even when empty, so every document carries the attachments field.
		doc.setField("attachments", ArrayUtil.toStringArray(attachmentTexts));

		documents.add(doc);
		batchByteCount += byteCount;
		totalByteCount += byteCount;
		batchRowCount++;
		totalRowCount++;
	}

	private void commitBatch(boolean writeLog) {
		try {
			server.add(documents);
			// In SolrJ these flags are waitFlush and waitSearcher, so the call returns without
			// waiting for a new searcher to open.
			server.commit(false, false);
			// The buffer and counters are cleared only after add and commit succeed; on failure
			// the error is wrapped and the buffered documents stay for the next commit.
			documents.clear();
			if (writeLog) {
				String message = "Batch index committed: index={}, unit={}, totalTime={}ms, rowCount={}, byteCount={}";
				long time = System.currentTimeMillis() - startMillis;
				logger.info(message,
						new Object[] { (batchCount + 1), unit.getCode(), time, batchRowCount, batchByteCount });
			}
			batchByteCount = 0;
			batchRowCount = 0;
			batchCount++;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
