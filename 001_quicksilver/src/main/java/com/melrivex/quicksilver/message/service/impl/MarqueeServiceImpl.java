/*
 * Stores marquee (scrolling notice) records through the generic entity service and keeps each
 * one's publish range in step with its publish type. On create and update, the base class saves
 * the entity first and then the range rows are rewritten. Validation rejects end times already in
 * the past, and deletion is refused while a marquee is Active. publish and processTimeoutItems
 * change statuses through the DAO and then push a "Qs.Marquee.Change" message over InnerJocket to
 * the users the marquee reaches. getWhereSql and getActiveItemsJson decide what the current user
 * sees.
 */
package com.melrivex.quicksilver.message.service.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.quicksilver.application.jocket.inner.InnerJocket;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.MarqueeHome;
import com.melrivex.quicksilver.message.model.MarqueeModel;
import com.melrivex.quicksilver.message.model.MarqueePublishRangeModel;
import com.melrivex.quicksilver.message.service.MarqueeService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarqueeServiceImpl extends EntityServiceImpl<MarqueeModel> implements MarqueeService {

	public MarqueeServiceImpl() {
		super(MarqueeHome.UNIT_ID, MarqueeModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, MarqueeModel marquee) {
		// The base create must run first because the publish range rows are keyed by the id it
		// returns.
		UUID marqueeId = super.doCreate(sc, marquee);
		processPublishRange(sc, marqueeId, marquee);
		return marqueeId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID marqueeId, MarqueeModel marquee) {
		super.doUpdate(sc, marqueeId, marquee);
		// The range is rewritten on every update, so changing the publish type to All leaves an
		// empty range passed to the DAO.
		processPublishRange(sc, marqueeId, marquee);
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, MarqueeModel entity) {
		super.validate(sc, entityId, entity);
		// This check runs on every validation, so editing any field of a marquee whose end time
		// has already passed is rejected; the end time must be set.
		checkEndTime(sc, entity);
	}

	@Override
	protected void validateDelete(ServiceContext sc, UUID entityId) {
		super.validateDelete(sc, entityId);
		DaoContext dc = sc.getDaoContext();
		MarqueeModel marquee = MarqueeHome.getDao().getItem(dc, entityId);
		// Only Active blocks deletion; Waiting, Timeout and Cancel marquees can be removed.
		if ("Active".equals(marquee.getStatus())) {
			throw new BusinessException("Qs.Marquee.CannotDeleteActive");
		}
	}

	private void checkEndTime(ServiceContext sc, MarqueeModel entity) {
		if (entity.getEndTime().before(new Date())) {
			DaoContext dc = sc.getDaoContext();
			// The error message gets the field's display title from the unit metadata for
			// FEndTime, so it names the field as users see it.
			FieldModel field = FieldHome.getDao().getItem(dc, MarqueeHome.UNIT_ID, "FEndTime");
			throw new BusinessException("Public.TimeCannotAfterNow", field.getTitle());
		}
	}

	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		ParamSql ps = super.getWhereSql(sc, privilegeTypeId);
		// Only READ filtering is widened; every other privilege type keeps the base filter
		// unchanged.
		if (privilegeTypeId.equals(PrivilegeTypeHome.READ)) {
			// A marquee matches when it is Active or Timeout and either is published to All or has
			// a range row for this user: a Qs.User row with the user's id, or a Qs.Department row
			// for the user's department or any ancestor of it through TsDepartmentAd.
			// TsMarquee.FId ties the subquery to the outer row.
			String sql = " FStatus in (?, ?) and (FPublishType = ? or exists ( select 1"
					+ " from TsMarqueePublishRange R inner join TsUser U"
					+ " on R.FType = 'Qs.User' and U.FId = R.FEntityId"
					+ " or R.FType = 'Qs.Department' and ( U.FDepartmentId = R.FEntityId or exists"
					+ " ( select 1 from TsDepartmentAd where FAncestorId = R.FEntityId and FDescendantId = U.FDepartmentId ) ) where R.FMarqueeId = TsMarquee.FId and U.FId = ? ) )";
			// The argument order follows the placeholders: the two statuses, the publish type,
			// then the user id.
			Object[] args = new Object[] { "Active", "Timeout", "All", sc.getUserId() };
			ParamSql[] parts = new ParamSql[] { ps, new ParamSql(sql, args) };
			// Because the clauses are joined with "or", a row passes the base filter or this one.
			// For example, a user without base read rights still sees an Active marquee that is
			// published to All.
			ps = SqlUtil.join(parts, "or");
		}
		return ps;
	}

	private void processPublishRange(ServiceContext sc, UUID marqueeId, MarqueeModel marquee) {
		DaoContext dc = sc.getDaoContext();
		// Any publish type other than Department or Range, such as All, stores an empty range.
		MarqueePublishRangeModel[] range = new MarqueePublishRangeModel[0];
		if ("Department".equals(marquee.getPublishType())) {
			MarqueePublishRangeModel item = new MarqueePublishRangeModel();
			item.setType("Qs.Department");
			// The Department type yields exactly one row: the department id from FDepartmentId and
			// its display name from "FDepartmentId$".
			item.setEntityId(marquee.getUuid("FDepartmentId"));
			item.setName(marquee.getString("FDepartmentId$"));
			range = new MarqueePublishRangeModel[] { item };
		} else if ("Range".equals(marquee.getPublishType())) {
			// The Range type takes the JSON array sent under "publishRange" and converts each
			// element into a range model.
			JSONArray json = (JSONArray) marquee.get("publishRange");
			range = (MarqueePublishRangeModel[]) JsonUtil.toObjectArray(json, MarqueePublishRangeModel.class);
		}
		MarqueeHome.getDao().setPublishRange(dc, marqueeId, range);
	}

	@Override
	public JSONArray getPublishRangeJson(ServiceContext sc, UUID marqueeId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		for (MarqueePublishRangeModel model : MarqueeHome.getDao().getPublishRange(dc, marqueeId)) {
			JSONObject item = new JSONObject();
			// The keys use the column-style names FType, FEntityId and FName, the same fields the
			// range rows store.
			JsonUtil.put(item, "FType", model.getType());
			JsonUtil.put(item, "FEntityId", model.getEntityId());
			JsonUtil.put(item, "FName", model.getName());
			json.put(item);
		}
		return json;
	}

	@Override
	public void publish(ServiceContext sc, UUID marqueeId, boolean cancel) {
		// Publishing or cancelling needs UPDATE privilege on this particular marquee.
		Privilege.checkEntityPrivilege(sc, MarqueeHome.UNIT_ID, PrivilegeTypeHome.UPDATE, marqueeId);
		DaoContext dc = sc.getDaoContext();
		MarqueeModel marquee = MarqueeHome.getDao().getItem(dc, marqueeId);
		// The end time is checked only when publishing, so an expired marquee can still be
		// cancelled.
		if (!cancel) {
			checkEndTime(sc, marquee);
		}
		boolean active = marquee.getStartTime().before(new Date());
		// When cancel is set the status is Cancel. Otherwise a start time already past gives
		// Active and a future one gives Waiting: starting an hour ago gives Active, starting
		// tomorrow gives Waiting.
		String status = cancel ? "Cancel" : active ? "Active" : "Waiting";
		MarqueeHome.getDao().setFieldValue(dc, marqueeId, "FStatus", status);
		// Recipients are read after the status write, and every user the marquee reaches is
		// notified so their clients can reload.
		List<UUID> affectedUserIds = MarqueeHome.getDao().getPublishUserIds(dc, marqueeId);
		pushToClient(sc, affectedUserIds);
	}

	@Override
	@Transaction(propagation = 4)
	public void processTimeoutItems(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		// The DAO changes the expired items and returns the users they reached; those users are
		// then notified.
		List<UUID> affectedUserIds = MarqueeHome.getDao().updateTimeoutItems(dc);
		pushToClient(sc, affectedUserIds);
	}

	private void pushToClient(ServiceContext sc, List<UUID> userIds) {
		// The message carries no payload; it only signals that the marquee list changed.
		InnerJocket.sendMessage(userIds, "Qs.Marquee.Change", null);
	}

	@Override
	public JSONArray getActiveItemsJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		// Only items the DAO returns as active for the current user are listed.
		for (MarqueeModel model : MarqueeHome.getDao().getActiveItems(dc, sc.getUserId())) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", model.getId());
			JsonUtil.put(item, "name", model.getName());
			JsonUtil.putOnTrue(item, "ball", model.getIconColor());
			// The "html" key is added only for marquees using an HTML subject; other items carry
			// id, name and possibly "ball".
			if (model.isUseHtmlSubject()) {
				JsonUtil.put(item, "html", model.getHtmlSubject());
			}
			json.put(item);
		}
		return json;
	}
}
