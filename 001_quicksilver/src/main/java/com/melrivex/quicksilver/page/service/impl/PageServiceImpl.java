/*
 * Keeps page metadata in step with entity units. When a unit is created, or one of its feature
 * flags changes, it inserts or deletes the standard pages and asks the tool-item and script
 * services to seed each new page. All writes go through the page DAO with the DaoContext carried
 * by the ServiceContext. The overridden create, update, delete, saveIndex and generateSlavePage
 * methods then clear the "qs_page" cache, so the cached output of getFullScript is rebuilt on the
 * next call. It also builds JSON for choosing slave pages and for client display, and exports a
 * page with its scripts and tool items as SQL text. It renders every page for mobile or computer
 * clients as one JavaScript loader call.
 */
package com.melrivex.quicksilver.page.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.service.ExportService;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.ScriptHome;
import com.melrivex.quicksilver.page.ToolItemHome;
import com.melrivex.quicksilver.page.ToolSubItemHome;
import com.melrivex.quicksilver.page.dao.PageDao;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.page.model.ScriptModel;
import com.melrivex.quicksilver.page.model.ToolItemModel;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;
import com.melrivex.quicksilver.page.service.PageService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of {@code PageService} interface
 */
public class PageServiceImpl extends EntityServiceImpl<PageModel> implements PageService {

	/**
	 * Construct of {@code PageServiceImpl}
	 */
	public PageServiceImpl() {
		// Registers the page unit id and the PageModel type with the generic entity base class,
		// which supplies the shared create, update, delete, validate and saveIndex behaviour.
		super(PageHome.UNIT_ID, PageModel.class);
	}

	/**
	 * Create slave page with default settings
	 * @param sc service context
	 * @param relationId relation id
	 * @param editable editable page or not
	 */
	private void createSlavePage(ServiceContext sc, UUID relationId, boolean editable) {

		// In the relation, unitId1 is the master unit and unitId2 is the unit being listed. The
		// page is inserted straight through the DAO rather than through create, so no cache is
		// cleared here; callers that need fresh caches clear them afterwards, as generateSlavePage
		// does.
		DaoContext dc = sc.getDaoContext();
		RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
		UUID masterUnitId = relation.getUnitId1();
		UUID unitId = relation.getUnitId2();
		UnitModel masterUnit = UnitHome.getDao().getItem(dc, masterUnitId);
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);

		PageModel page = new PageModel();
		page.setRelationId(relation.getId());
		page.setMasterUnitId(masterUnitId);
		page.setUnitId(unitId);
		page.setSlavePage(true);
		// The index is requested per master unit, the same call every slave page builder in this
		// class makes, so all slave pages of one master share a single index sequence.
		page.setIndex(PageHome.getDao().getNextSlavePageIndex(dc, masterUnitId));
		page.setIcon(unit.getIcon());
		// The editable flag picks type, action method and JSP template together, and the three
		// must stay consistent or the client opens a template that does not match its prepare
		// method.
		page.setType(editable ? "EditableList" : "EntityList");
		page.setActionMethodName(unit.getCode() + (editable ? ".prepareEditableList" : ".prepareList"));
		page.setUrl(editable ? "quicksilver/page/template/EditableList.jsp" : "quicksilver/page/template/EntityList.jsp");

		// The child-list case is a field relation from a unit to itself through its parent field,
		// as created for tree-structured units. Any other relation becomes a generic slave list
		// named after both units.
		if (unitId.equals(masterUnitId) && relation.isFieldRelation()
				&& relation.getField1().equals(unit.getParentField())) {
			// child list
			page.setCode(unit.getCode() + ".ChildList");
			page.setName(TextResourceHome.getText("Qs.Page.ChildListName").replace("${0}", unit.getName()));
			page.setTitle(TextResourceHome.getText("Qs.Page.ChildListTitle").replace("${0}", unit.getName()));
		} else {
			// slave list
			String template = TextResourceHome.getText("Qs.Page.SlaveListName");

			// The greedy regex strips everything up to the last dot of the slave unit code. For
			// example, master "Sales.Order" with unit "Sales.OrderLine" gives "OrderLine" and the
			// code "Sales.Order.OrderLineList".
			String code = masterUnit.getCode() + "." + unit.getCode().replaceAll(".*\\.", "") + "List";
			// If the code is taken, suffixes 2, 3, ... are probed one DAO lookup at a time until a
			// free one is found. For example, when "Sales.Order.OrderLineList" and
			// "...OrderLineList2" both exist, the result is "...OrderLineList3".
			if (PageHome.getDao().optItem(dc, code) != null) {
				int i = 2;
				while (true) {
					if (PageHome.getDao().optItem(dc, code + i) == null) {
						code = code + i;
						break;
					}
					i++;
				}
			}
			page.setCode(code);

			// In the slave-list name template, ${0} is the master unit name and ${1} the listed
			// unit name. The title is only the listed unit's name.
			page.setName(template.replace("${0}", masterUnit.getName()).replace("${1}", unit.getName()));
			page.setTitle(unit.getName());
		}
		// The new id is needed to attach default tool items, and editable lists get a different
		// default set from read-only lists.
		UUID pageId = PageHome.getDao().insert(dc, page);

		// create default tool items
		if (editable) {
			ToolItemHome.getService().createForEditableListPage(sc, pageId);
		} else {
			ToolItemHome.getService().createForListPage(sc, pageId);
		}
	}

	/**
	 * Create data privilege page with default settings
	 * @param sc service context
	 * @param unitId unit id
	 * @param unit unit model
	 */
	private void createDataPrivilegePage(ServiceContext sc, UUID unitId, UnitModel unit) {

		// The data privilege page has a master unit but no unitId or relation. It uses a fixed
		// action method and JSP shared by all units and gets no tool items or scripts.
		DaoContext dc = sc.getDaoContext();

		PageModel page = new PageModel();
		// The "<unit code>.DataPrivilege" code is what processOnEntityUnitUpdate looks up to
		// delete this page when the feature is turned off, so the suffix must not change
		// independently.
		page.setCode(unit.getCode() + ".DataPrivilege");
		page.setName(TextResourceHome.getText("Qs.Page.DataPrivilegeName").replace("${0}", unit.getName()));
		page.setTitle(TextResourceHome.getText("Qs.Page.DataPrivilegeTitle"));
		page.setType("Other");
		page.setIcon("quicksilver/image/16/Share.png");
		page.setActionMethodName("Qs.Privilege.prepareDataPrivilege");
		page.setUrl("quicksilver/page/privilege/DataPrivilege.jsp");
		page.setSlavePage(true);
		page.setMasterUnitId(unitId);
		page.setIndex(PageHome.getDao().getNextSlavePageIndex(dc, unitId));

		PageHome.getDao().insert(dc, page);
	}

	/**
	 * Create version page with default settings
	 * @param sc service context
	 * @param unitId unit id
	 * @param unit unit model
	 */
	private void createVersionPage(ServiceContext sc, UUID unitId, UnitModel unit) {

		// create slave page and scripts
		DaoContext dc = sc.getDaoContext();

		// Its code "<unit code>.Version" is the key processOnEntityUnitUpdate uses to find and
		// delete it.
		PageModel page = new PageModel();
		page.setCode(unit.getCode() + ".Version");
		page.setName(TextResourceHome.getText("Qs.Page.VersionName").replace("${0}", unit.getName()));
		page.setTitle(TextResourceHome.getText("Qs.Page.VersionTitle"));
		page.setType("EntityList");
		page.setIcon("quicksilver/image/unit/Version.png");
		page.setActionMethodName("Qs.Version.prepareSlaveList");
		page.setUrl("quicksilver/page/template/EntityList.jsp");
		page.setSlavePage(true);
		page.setMasterUnitId(unitId);
		page.setIndex(PageHome.getDao().getNextSlavePageIndex(dc, unitId));

		UUID pageId = PageHome.getDao().insert(dc, page);

		// Scripts can only be created after the insert, because they reference the generated page
		// id.
		ScriptHome.getService().createForVersionPage(sc, pageId);
	}

	/**
	 * Create business log page with default settings
	 * @param sc service context
	 * @param unitId unit id
	 * @param unit unit model
	 */
	private void createBusinessLogPage(ServiceContext sc, UUID unitId, UnitModel unit) {

		DaoContext dc = sc.getDaoContext();

		// Like the data privilege page, this page gets no tool items or scripts. Its code "<unit
		// code>.BusinessLog" is the deletion key used on update.
		PageModel page = new PageModel();
		page.setCode(unit.getCode() + ".BusinessLog");
		page.setName(TextResourceHome.getText("Qs.Page.BusinessLogName").replace("${0}", unit.getName()));
		page.setTitle(TextResourceHome.getText("Qs.Page.BusinessLogTitle"));
		page.setType("EntityList");
		page.setIcon("quicksilver/image/unit/BusinessLog.png");
		page.setActionMethodName("Qs.BusinessLog.prepareSlaveList");
		page.setUrl("quicksilver/page/template/EntityList.jsp");
		page.setSlavePage(true);
		page.setMasterUnitId(unitId);
		page.setIndex(PageHome.getDao().getNextSlavePageIndex(dc, unitId));

		PageHome.getDao().insert(dc, page);
	}

	/**
	 * Create attachment page with default settings
	 * @param sc service context
	 * @param unitId unit id
	 * @param unit unit model
	 */
	private void createAttachmentPage(ServiceContext sc, UUID unitId, UnitModel unit) {

		// create slave page and scripts
		DaoContext dc = sc.getDaoContext();

		PageModel page = new PageModel();
		page.setCode(unit.getCode() + ".Attachment");
		page.setName(TextResourceHome.getText("Qs.Page.AttachmentPageName").replace("${0}", unit.getName()));
		page.setTitle(TextResourceHome.getText("Qs.Page.AttachmentPageTitle"));
		page.setType("EntityList");
		page.setIcon("quicksilver/image/unit/Attachment.png");
		page.setActionMethodName("Qs.Attachment.prepareList");
		page.setUrl("quicksilver/page/template/EntityList.jsp");
		page.setSlavePage(true);
		page.setMasterUnitId(unitId);
		page.setIndex(PageHome.getDao().getNextSlavePageIndex(dc, unitId));
		// Only the attachment page sets a load handler; the client calls it when the slave list
		// loads.
		page.setLoadHandler("AttachmentSlaveList.doLoad");

		UUID pageId = PageHome.getDao().insert(dc, page);

		// Its scripts are attached after insert using the new id. The "<unit code>.Attachment"
		// code is the lookup key used on update.
		ScriptHome.getService().createForAttachmentPage(sc, pageId);
	}

	/**
	 * Create note page with default settings
	 * @param sc service context
	 * @param unitId unit id
	 * @param unit unit model
	 */
	private void createNotePage(ServiceContext sc, UUID unitId, UnitModel unit) {

		// create slave page and scripts
		DaoContext dc = sc.getDaoContext();

		PageModel page = new PageModel();
		// Its code "<unit code>.Note" is the key processOnEntityUnitUpdate uses to remove the
		// page.
		page.setCode(unit.getCode() + ".Note");
		page.setName(TextResourceHome.getText("Qs.Page.NotePageName").replace("${0}", unit.getName()));
		page.setTitle(TextResourceHome.getText("Qs.Page.NotePageTitle"));
		page.setType("EntityList");
		page.setIcon("quicksilver/image/unit/Note.png");
		page.setActionMethodName("Qs.Note.prepareList");
		page.setUrl("quicksilver/page/template/EntityList.jsp");
		page.setSlavePage(true);
		page.setMasterUnitId(unitId);
		page.setIndex(PageHome.getDao().getNextSlavePageIndex(dc, unitId));

		UUID pageId = PageHome.getDao().insert(dc, page);

		ScriptHome.getService().createForNotePage(sc, pageId);
	}

	/**
	 * Create sort page with default settings
	 * @param sc service context
	 * @param unitId unit id
	 * @param unit unit model
	 */
	private void createSortPage(ServiceContext sc, UUID unitId, UnitModel unit) {

		// create sort page and tool items
		DaoContext dc = sc.getDaoContext();

		PageModel page = new PageModel();
		page.setCode(unit.getCode() + ".Sort");
		page.setName(TextResourceHome.getText("Qs.Page.SortName").replace("${0}", unit.getName()));
		page.setTitle(TextResourceHome.getText("Qs.Page.SortTitle"));
		page.setType("Sort");
		page.setIcon(unit.getIcon());
		page.setActionMethodName(unit.getCode() + ".prepareSort");
		page.setUrl("quicksilver/page/template/Sorter.jsp");
		// The sort page is not a slave page: it is bound to the unit through unitId and gets no
		// master unit or index. Its code "<unit code>.Sort" is the deletion key used on update.
		page.setSlavePage(false);
		page.setUnitId(unitId);

		UUID pageId = PageHome.getDao().insert(dc, page);

		ToolItemHome.getService().createForSortPage(sc, pageId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {

		// Creates the form, list and select-list pages in that order, then one optional page for
		// each feature flag the unit supports. Pages are written through the DAO, so this method
		// neither runs the code check in validate nor clears caches itself.
		DaoContext dc = sc.getDaoContext();

		UUID unitId = unit.getId();

		// create form page and set default tool items
		PageModel formPage = new PageModel();
		formPage.setUnitId(unitId);
		formPage.setCode(unit.getCode() + ".Form");
		formPage.setName(TextResourceHome.getText("Qs.Page.FormName").replace("${0}", unit.getName()));
		formPage.setTitle(TextResourceHome.getText("Qs.Page.FormTitle"));
		formPage.setType("EntityForm");
		formPage.setIcon("quicksilver/image/unit/Form.png");
		formPage.setActionMethodName(unit.getCode() + ".prepareForm");
		formPage.setUrl("quicksilver/page/template/EntityForm.jsp");
		formPage.setSlavePage(false);

		// The form page finally holds slave-page true, because this later call overrides the false
		// set above. It is placed under its own unit with index 1 and a dialog height of 500.
		formPage.setMasterUnitId(unitId);
		formPage.setSlavePage(true);
		formPage.setIndex(1);
		formPage.setDialogHeight(500);

		UUID formPageId = PageHome.getDao().insert(dc, formPage);

		ToolItemHome.getService().createForFormPage(sc, formPageId);

		// create basic list page and set default tool items
		PageModel listPage = new PageModel();
		listPage.setUnitId(unitId);
		listPage.setCode(unit.getCode() + ".List");
		listPage.setName(TextResourceHome.getText("Qs.Page.ListName").replace("${0}", unit.getName()));
		listPage.setTitle(TextResourceHome.getText("Qs.Page.ListTitle").replace("${0}", unit.getName()));
		listPage.setType("EntityList");
		listPage.setIcon(unit.getIcon());
		listPage.setActionMethodName(unit.getCode() + ".prepareList");
		listPage.setUrl("quicksilver/page/template/EntityList.jsp");
		listPage.setSlavePage(false);

		// For tree units, the list page is bound to the unit's own parent-field relation.
		// processOnEntityUnitUpdate later keeps this in step through setTreeRelationId, keyed by
		// unit code.
		if (unit.isTreeStructure()) {
			listPage.setMasterUnitId(unitId);
			listPage.setRelationId(RelationHome.getDao().getOppositeFieldRelationId(dc, unitId, unit.getParentField()));
		}

		UUID listPageId = PageHome.getDao().insert(dc, listPage);

		ToolItemHome.getService().createForListPage(sc, listPageId);

		// create select list page and set default tool items
		PageModel selectPage = new PageModel(listPage);
		selectPage.setCode(unit.getCode() + ".SelectList");
		selectPage.setName(TextResourceHome.getText("Qs.Page.SelectListName").replace("${0}", unit.getName()));

		UUID selectPageId = PageHome.getDao().insert(dc, selectPage);

		ToolItemHome.getService().createForSelectPage(sc, selectPageId);

		// create slave pages for tree structure unit
		if (unit.isTreeStructure()) {
			// This is the same relation lookup as the one for the list page above, repeated here
			// to create the child list for that relation.
			UUID relationId = RelationHome.getDao().getOppositeFieldRelationId(dc, unitId, unit.getParentField());
			createSlavePage(sc, relationId, false);
		}

		// create slave pages for slave unit
		if (unit.isSlaveUnit()) {
			UUID relationId = RelationHome.getDao().getOppositeFieldRelationId(dc, unitId, unit.getMasterField());
			createSlavePage(sc, relationId, false);
		}

		// create attachment page for the unit
		if (unit.supportAttachment()) {
			createAttachmentPage(sc, unitId, unit);
		}

		// create note page for the unit
		if (unit.supportNote()) {
			createNotePage(sc, unitId, unit);
		}

		// create data privilege page for the unit
		if (unit.supportDataPrivilege()) {
			createDataPrivilegePage(sc, unitId, unit);
		}

		// create version page for the unit
		if (unit.supportVersion()) {
			createVersionPage(sc, unitId, unit);
		}

		// create business log page for the unit
		if (unit.supportBusinessLog() && !unit.isSlaveUnit()) {
			createBusinessLogPage(sc, unitId, unit);
		}

		// create sort page for the unit
		if (unit.supportSort()) {
			createSortPage(sc, unitId, unit);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit) {

		// Compares old and new unit flags feature by feature. When a feature is turned on, its
		// page is created; when turned off, the page is looked up and deleted; when unchanged,
		// nothing happens. Deletions go through this class's delete with an access-check-free
		// context, so they also clear the page cache. Lookups use the old unit's code and relation
		// fields, because the pages were created under those values.
		DaoContext dc = sc.getDaoContext();
		PageDao dao = PageHome.getDao();
		UUID unitId = oldUnit.getId();

		// update page for tree structure unit
		if (newUnit.isTreeStructure() && !oldUnit.isTreeStructure()) {
			UUID relationId = RelationHome.getDao().getOppositeFieldRelationId(dc, unitId, newUnit.getParentField());
			createSlavePage(sc, relationId, false);
			// Points the tree list pages of the unit, located by the new code, at the parent-field
			// relation; passing null below removes that link.
			dao.setTreeRelationId(dc, newUnit.getCode(), relationId);
		} else if (!newUnit.isTreeStructure() && oldUnit.isTreeStructure()) {
			// The child list is the slave page whose master and slave are both this unit, joined
			// through the old parent field.
			PageModel page = dao.getItemByRelation(dc, unitId, unitId, oldUnit.getParentField());
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
			dao.setTreeRelationId(dc, newUnit.getCode(), null);
		}

		// update page for slave unit
		if (newUnit.isSlaveUnit() && !oldUnit.isSlaveUnit()) {
			UUID relationId = RelationHome.getDao().getOppositeFieldRelationId(dc, unitId, newUnit.getMasterField());
			createSlavePage(sc, relationId, false);
		} else if (!newUnit.isSlaveUnit() && oldUnit.isSlaveUnit()) {
			// The old master unit and master field are used because the existing slave page was
			// created for that relation.
			PageModel page = dao.getItemByRelation(dc, unitId, oldUnit.getMasterUnitId(), oldUnit.getMasterField());
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
		} else if (newUnit.isSlaveUnit() && !newUnit.getMasterField().equals(oldUnit.getMasterField())) {
			PageModel page = dao.getItemByRelation(dc, unitId, oldUnit.getMasterUnitId(), oldUnit.getMasterField());
			UUID relationId = RelationHome.getDao().getOppositeFieldRelationId(dc, unitId, newUnit.getMasterField());
			if (page == null) {
				createSlavePage(sc, relationId, false);
			} else {
				page.setMasterUnitId(newUnit.getMasterUnitId());
				page.setRelationId(relationId);
				dao.update(dc, page.getId(), page);
			}
		}

		// update attachment page
		if (newUnit.supportAttachment() && !oldUnit.supportAttachment()) {
			createAttachmentPage(sc, unitId, newUnit);
		} else if (!newUnit.supportAttachment() && oldUnit.supportAttachment()) {
			PageModel page = dao.optItem(dc, oldUnit.getCode() + ".Attachment");
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
		}

		// update note page
		if (newUnit.supportNote() && !oldUnit.supportNote()) {
			createNotePage(sc, unitId, newUnit);
		} else if (!newUnit.supportNote() && oldUnit.supportNote()) {
			PageModel page = dao.optItem(dc, oldUnit.getCode() + ".Note");
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
		}

		// update data privilege page
		if (newUnit.supportDataPrivilege() && !oldUnit.supportDataPrivilege()) {
			createDataPrivilegePage(sc, unitId, newUnit);
		} else if (!newUnit.supportDataPrivilege() && oldUnit.supportDataPrivilege()) {
			PageModel page = dao.optItem(dc, oldUnit.getCode() + ".DataPrivilege");
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
		}

		// update version page
		if (newUnit.supportVersion() && !oldUnit.supportVersion()) {
			createVersionPage(sc, unitId, newUnit);
		} else if (!newUnit.supportVersion() && oldUnit.supportVersion()) {
			PageModel page = dao.optItem(dc, oldUnit.getCode() + ".Version");
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
		}

		// update business log page
		boolean newHasBusinessLog = newUnit.supportBusinessLog() && !newUnit.isSlaveUnit();
		boolean oldHasBusinessLog = oldUnit.supportBusinessLog() && !oldUnit.isSlaveUnit();
		if (newHasBusinessLog && !oldHasBusinessLog) {
			createBusinessLogPage(sc, unitId, newUnit);
		} else if (!newHasBusinessLog && oldHasBusinessLog) {
			PageModel page = dao.optItem(dc, oldUnit.getCode() + ".BusinessLog");
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
		}

		// update sort page
		if (newUnit.supportSort() && !oldUnit.supportSort()) {
			createSortPage(sc, unitId, newUnit);
		} else if (!newUnit.supportSort() && oldUnit.supportSort()) {
			PageModel page = dao.optItem(dc, oldUnit.getCode() + ".Sort");
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * Add cache clean
	 */
	@Override
	public UUID create(ServiceContext sc, PageModel page) {
		// The cache is cleared only after super.create returns, so a create that throws leaves the
		// cache untouched.
		UUID pageId = super.create(sc, page);
		CacheHome.getCache("qs_page").clear();
		return pageId;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Check duplicated code
	 */
	@Override
	protected void validate(ServiceContext sc, UUID pageId, PageModel page) {
		// Rejects a code already used by a different page. A null pageId means a new page, so any
		// match is a clash; on update, a match is allowed only when it is the same row. For
		// example, renaming page A to the code of page B throws "Qs.Page.CodeExist" with that
		// code.
		super.validate(sc, pageId, page);

		DaoContext dc = sc.getDaoContext();
		PageModel temp = PageHome.getDao().optItem(dc, page.getCode());
		if (temp != null && (pageId == null || !pageId.equals(temp.getId()))) {
			throw new BusinessException("Qs.Page.CodeExist", new Object[] { page.getCode() });
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * Add cache clean
	 */
	@Override
	public void delete(ServiceContext sc, UUID pageId) {
		super.delete(sc, pageId);
		CacheHome.getCache("qs_page").clear();
	}

	/**
	 * {@inheritDoc}
	 *
	 * Add cache clean
	 */
	@Override
	public void update(ServiceContext sc, UUID pageId, PageModel page) {
		// Unit caches are cleared as well as page caches on update.
		super.update(sc, pageId, page);
		CacheHome.getCache("qs_unit").clear();
		CacheHome.getCache("qs_page").clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONArray getSlavePageGenerationListDataJson(ServiceContext sc, UUID relationId) {
		// Offers the relation and its opposite as two candidates. For a field relation only one is
		// kept: if field1 is unit1's key field, the opposite relation is used; otherwise this one
		// is. Each item carries relationId, the names of unit1 (master) and unit2 (slave), and
		// whether a slave page already exists for that relation.
		DaoContext dc = sc.getDaoContext();
		UnitDao unitDao = UnitHome.getDao();

		RelationModel thisRelation = RelationHome.getDao().getItem(dc, relationId);
		RelationModel oppositeRelation = RelationHome.getDao().getItem(dc, thisRelation.getOppositeId());

		RelationModel[] relations = new RelationModel[] { thisRelation, oppositeRelation };
		if (thisRelation.isFieldRelation()) {
			UnitModel unit = unitDao.getItem(dc, thisRelation.getUnitId1());
			boolean isKeyField = thisRelation.getField1().equals(unit.getKeyField());
			relations = new RelationModel[] { isKeyField ? oppositeRelation : thisRelation };
		}

		JSONArray json = new JSONArray();
		for (RelationModel relation : relations) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "relationId", relation.getId());
			JsonUtil.put(item, "masterUnitName", unitDao.getItem(dc, relation.getUnitId1()).getName());
			JsonUtil.put(item, "slaveUnitName", unitDao.getItem(dc, relation.getUnitId2()).getName());
			JsonUtil.put(item, "exist", (PageHome.getDao().getSlavePageByRelation(dc, relation.getId()) != null));
			JsonUtil.put(json, item);
		}

		return json;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Add cache clean
	 */
	@Override
	public void generateSlavePage(ServiceContext sc, UUID[] relationIds, boolean[] editables) {

		// relationIds and editables are parallel arrays, so editables must be at least as long as
		// relationIds. Any existing slave page for a relation is deleted, with its tool items gone
		// with it, and then built again from defaults. Customisations of that page are therefore
		// lost.
		DaoContext dc = sc.getDaoContext();
		PageDao dao = PageHome.getDao();
		for (int i = 0; i < relationIds.length; i++) {
			PageModel page = dao.getSlavePageByRelation(dc, relationIds[i]);
			if (page != null) {
				delete(sc.notCheckAccess(), page.getId());
			}
			createSlavePage(sc, relationIds[i], editables[i]);
		}
		CacheHome.getCache("qs_unit").clear();
		CacheHome.getCache("qs_page").clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPageSql(ServiceContext sc, UUID pageId, boolean includePageInsert) {
		// Sections are appended in a fixed order: the optional page row, scripts by index, tool
		// items, tool sub items and tool item properties. Empty result sets add nothing.
		DaoContext dc = sc.getDaoContext();

		StringBuilder sb = new StringBuilder();
		ExportService exportService = ExportHome.getService();
		DataSet<?> ds;

		if (includePageInsert) {
			// The page row is selected by primary key, so this set holds at most that one page.
			ds = PageHome.getDao().getItems(dc, null, "FId = ?", null, pageId);
			sb.append(exportService.getSqlText(sc, PageHome.UNIT_ID, ds));
		}

		ds = ScriptHome.getDao().getItems(dc, null, "FPageId = ?", new String[] { "FIndex" }, pageId);
		if (!ds.isEmpty()) {
			sb.append(exportService.getSqlText(sc, ScriptHome.UNIT_ID, ds));
		}

		ds = ToolItemHome.getDao().getItemsForSqlExport(dc, pageId);
		if (!ds.isEmpty()) {
			sb.append(exportService.getSqlText(sc, ToolItemHome.UNIT_ID, ds));
		}

		ds = ToolSubItemHome.getDao().getItemsForPage(dc, pageId);
		if (!ds.isEmpty()) {
			sb.append(exportService.getSqlText(sc, "TsToolSubItem", ds));
		}

		ds = ToolItemHome.getDao().getPropertiesForPage(dc, pageId);
		if (!ds.isEmpty()) {
			sb.append(exportService.getSqlText(sc, "TsToolItemProperty", ds));
		}

		// A "--<page name>" header is prepended only when something was written. With
		// includePageInsert false and no scripts or tool items, the result is an empty string and
		// the page is never loaded.
		if (sb.length() > 0) {
			sb.insert(0, "--" + PageHome.getDao().getItem(dc, pageId).getName() + "\n");
		}

		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 *
	 * Add cache clean
	 */
	@Override
	public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
		// Reordering changes page order that getFullScript output depends on, so the page cache is
		// cleared.
		super.saveIndex(sc, entityIds, indices, levels, serials);
		CacheHome.getCache("qs_page").clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONObject getSlavePagesJson(ServiceContext sc, UUID unitId, boolean isMobile) {
		// allItems lists every slave page of the master unit for the chosen client type, ordered
		// by index, as {value: id, text: title}. selectedValues holds only the ids the DAO reports
		// as visible, so the client can mark a subset of allItems.
		DaoContext dc = sc.getDaoContext();
		PageDao dao = PageHome.getDao();

		String where = "FMasterUnitId = ? and FIsSlavePage = 1 and FEditId = ?";
		String[] order = new String[] { "FIndex" };
		UUID editId = isMobile ? PageHome.EDITID_MOBILE : PageHome.EDITID_COMPUTER;
		JSONArray allItems = new JSONArray();
		for (PageModel page : dao.getItems(dc, null, where, order, unitId, editId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", page.getId());
			JsonUtil.put(item, "text", page.getTitle());
			allItems.put(item);
		}

		JSONArray selectedValues = new JSONArray();
		for (PageModel page : dao.getVisibleSlavePages(dc, unitId, isMobile)) {
			selectedValues.put(page.getId());
		}

		JSONObject js = new JSONObject();
		JsonUtil.put(js, "allItems", allItems);
		JsonUtil.put(js, "selectedValues", selectedValues);
		return js;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Add privilege check
	 * Add cache clean
	 */
	@Override
	public void setVisibleSlavePages(ServiceContext sc, UUID unitId, boolean isMobile, UUID[] slavePageIds) {
		// The global MANAGE privilege on the unit entity is checked before anything is written;
		// the DAO write and the cache clear come only after that check.
		Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		PageHome.getDao().setVisibleSlavePages(dc, unitId, isMobile, slavePageIds);
		CacheHome.getCache("qs_page").clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONObject getClientItemJson(ServiceContext sc, UUID pageId) {
		// Returns the same six display fields the computer script sends, but as a keyed object for
		// a single page.
		DaoContext dc = sc.getDaoContext();
		PageModel page = PageHome.getDao().getItem(dc, pageId);
		return getItemJson(page);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@CacheResult(region = "qs_page", key = "fullScript/<1>$<2>")
	public ScriptResult getFullScript(ServiceContext sc, boolean isMobile, String language) {
		// Results are cached in the "qs_page" region, keyed by the mobile flag and language. Every
		// cache clear in this class therefore discards them, and edits show up on the next call.
		if (isMobile) {
			return getFullScriptForMobile(sc, language);
		} else {
			return getFullScriptForComputer(sc, language);
		}
	}

	/**
	 * Return full JavaScript for mobile page
	 * @param sc service context
	 * @param language application language
	 */
	private ScriptResult getFullScriptForMobile(ServiceContext sc, String language) {

		// properties to be read
		JSONArray properties = new JSONArray();
		// These property names tell the client how to read each page row by position. Each row
		// below must keep exactly this order: code, title, actionMethod, scripts, buttons.
		JsonUtil.put(properties, "code");
		JsonUtil.put(properties, "title");
		JsonUtil.put(properties, "actionMethod");
		JsonUtil.put(properties, "scripts");
		JsonUtil.put(properties, "buttons");

		// all page with script
		DaoContext dc = new DaoContext(language);
		// A fresh DaoContext is built from the requested language instead of the caller's context,
		// so the cached text depends only on the cache key.
		Map<UUID, List<String>> pageScriptsMap = new HashMap<UUID, List<String>>();
		String where = "FPageId in (select FId from TsPage where FEditId = ?)";
		String[] order = new String[] { "FPageId", "FIndex" };
		Object[] args = new Object[] { PageHome.EDITID_MOBILE };
		// Ordering by page and then index keeps each page's script URLs in their configured order
		// inside its list.
		for (ScriptModel script : ScriptHome.getDao().getItems(dc, null, where, order, args)) {
			UUID pageId = script.getPageId();
			if (!pageScriptsMap.containsKey(pageId)) {
				pageScriptsMap.put(pageId, new ArrayList<String>());
			}
			pageScriptsMap.get(pageId).add(script.getUrl());
		}

		// default scripts
		Map<String, List<String>> defaultScriptMap = new HashMap<String, List<String>>();
		List<String> entityListScripts = new ArrayList<String>();
		entityListScripts.add("quicksilver-mobile/page/entity/EntityList.js");
		entityListScripts.add("quicksilver-mobile/page/entity/EntityList.css");
		List<String> entityFormScripts = new ArrayList<String>();
		entityFormScripts.add("quicksilver-mobile/page/entity/EntityForm.js");
		entityFormScripts.add("quicksilver-mobile/page/entity/EntityForm.css");
		defaultScriptMap.put("EntityList", entityListScripts);
		defaultScriptMap.put("EntityForm", entityFormScripts);

		// all pages
		Map<UUID, JSONArray> pageMap = new HashMap<UUID, JSONArray>();
		JSONArray pages = new JSONArray();
		where = "FEditId = ?";
		order = new String[] { "FCode" };
		args = new Object[] { PageHome.EDITID_MOBILE };
		for (PageModel page : PageHome.getDao().getItems(dc, null, where, order, args)) {
			UUID pageId = page.getId();
			List<String> scripts = pageScriptsMap.get(pageId);
			List<String> defaultScripts = defaultScriptMap.get(page.getType());
			// Missing defaults are inserted at the front one at a time, so the last default ends
			// up first. For example, an EntityList page with ["a.js"] becomes ["EntityList.css",
			// "EntityList.js", "a.js"].
			if (defaultScripts != null) {
				if (scripts == null) {
					scripts = new ArrayList<String>();
				}
				for (String defaultScript : defaultScripts) {
					if (!scripts.contains(defaultScript)) {
						scripts.add(0, defaultScript);
					}
				}
			}
			JSONArray item = new JSONArray();
			JsonUtil.put(item, page.getCode());
			JsonUtil.put(item, page.getTitle());
			JsonUtil.put(item, page.getActionMethodName());
			JsonUtil.put(item, scripts);
			// The empty buttons array must stay the row's last element, because tool items below
			// are appended to the element at length minus one.
			JsonUtil.put(item, new JSONArray());
			JsonUtil.put(pages, item);

			pageMap.put(pageId, item);
		}

		// all tool items
		Map<UUID, JSONObject> toolItemMap = new HashMap<UUID, JSONObject>();
		where = "FType in (?, ?) and FPageId in (select FId from TsPage where FEditId = ?)";
		order = new String[] { "FPageId", "FAlign", "FIndex" };
		args = new Object[] { "Button", "ComboButton", PageHome.EDITID_MOBILE };
		// Only Button and ComboButton items are sent, ordered by page, alignment and index. Items
		// whose page is not in pageMap are skipped.
		for (ToolItemModel toolItem : ToolItemHome.getDao().getItems(dc, null, where, order, args)) {
			JSONArray page = pageMap.get(toolItem.getPageId());
			if (page != null) {
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "icon", toolItem.getIcon());
				JsonUtil.put(object, "text", toolItem.getName());
				JsonUtil.put(object, "onclick", toolItem.getDefaultEventHandler());
				page.optJSONArray(page.length() - 1).put(object);
				// Each button object is remembered by id, so ComboButton sub items can be attached
				// to it afterwards.
				toolItemMap.put(toolItem.getId(), object);
			}
		}

		// all child tool items
		where = " FToolItemId in ( select FId from TsToolItem where FType = ?" //
				+ " and FPageId in (select FId from TsPage where FEditId = ?) )";
		order = new String[] { "FToolItemId", "FIndex" };
		args = new Object[] { "ComboButton", PageHome.EDITID_MOBILE };
		// Sub items of ComboButtons are appended in index order to an "items" array, created on a
		// button only when its first sub item arrives.
		for (ToolSubItemModel subItem : ToolSubItemHome.getDao().getItems(dc, null, where, order, args)) {
			JSONObject toolItem = toolItemMap.get(subItem.getToolItemId());
			if (toolItem != null) {
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "text", subItem.getName());
				JsonUtil.put(object, "onclick", subItem.getEventHandler());
				if (!toolItem.has("items")) {
					JsonUtil.put(toolItem, "items", new JSONArray());
				}
				toolItem.optJSONArray("items").put(object);
			}
		}

		StringBuilder sb = new StringBuilder();
		// Produces "Utility.loadPageMetaData(<properties>,<pages>);", with both arrays rendered as
		// JSON literals.
		sb.append("Utility.loadPageMetaData(").append(properties).append(",").append(pages).append(");");

		ScriptResult result = new ScriptResult();
		result.setContentType("application/javascript; charset=UTF-8");
		result.setText(sb.toString());
		return result;
	}

	/**
	 * Return full JavaScript for computer page
	 * @param sc service context
	 * @param language application language
	 */
	private ScriptResult getFullScriptForComputer(ServiceContext sc, String language) {

		// properties to be read
		JSONArray properties = new JSONArray();
		// Computer rows carry six display columns and no scripts or buttons, in exactly this
		// order, matching the positional row built below.
		JsonUtil.put(properties, "code");
		JsonUtil.put(properties, "icon");
		JsonUtil.put(properties, "title");
		JsonUtil.put(properties, "dialogWidth");
		JsonUtil.put(properties, "dialogHeight");
		JsonUtil.put(properties, "dialogMaximized");

		// all pages
		DaoContext dc = new DaoContext(language);
		JSONArray pages = new JSONArray();
		String where = "FEditId = ?";
		String[] order = new String[] { "FCode" };
		Object[] args = new Object[] { PageHome.EDITID_COMPUTER };
		for (PageModel page : PageHome.getDao().getItems(dc, null, where, order, args)) {
			JSONArray item = new JSONArray();
			JsonUtil.put(item, page.getCode());
			JsonUtil.put(item, page.getIcon());
			JsonUtil.put(item, page.getTitle());
			JsonUtil.put(item, page.getDialogWidth());
			JsonUtil.put(item, page.getDialogHeight());
			JsonUtil.put(item, page.isDialogMaximized());
			JsonUtil.put(pages, item);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("Utility.loadAllPages(").append(properties).append(",").append(pages).append(");");

		ScriptResult result = new ScriptResult();
		result.setContentType("application/javascript; charset=UTF-8");
		result.setText(sb.toString());
		return result;
	}

	/**
	 * Return page json
	 * @param page page model
	 * @return json object
	 */
	private JSONObject getItemJson(PageModel page) {
		// The keys and values match the computer script's row columns one for one.
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "code", page.getCode());
		JsonUtil.put(json, "icon", page.getIcon());
		JsonUtil.put(json, "title", page.getTitle());
		JsonUtil.put(json, "dialogWidth", page.getDialogWidth());
		JsonUtil.put(json, "dialogHeight", page.getDialogHeight());
		JsonUtil.put(json, "dialogMaximized", page.isDialogMaximized());
		return json;
	}
}
