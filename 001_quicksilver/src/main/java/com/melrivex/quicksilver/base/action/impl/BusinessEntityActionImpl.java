/*
 * Runs each business-process step as a batch over the entityIds array in the request arguments.
 * For each id it may first save the matching form, creating the entity when the id is null. It
 * then calls the same-named step on the unit's BusinessEntityService, found through the Registry.
 * Ids produced by save are written back into the array, so the returned entityIds hold the new
 * ids. In a batch of more than one, a failure is rethrown through getNamedException with the
 * failing id; a single-id request rethrows the original exception.
 */
package com.melrivex.quicksilver.base.action.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.BusinessEntityAction;
import com.melrivex.quicksilver.base.model.BusinessEntityModel;
import com.melrivex.quicksilver.base.service.BusinessEntityService;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessEntityActionImpl<T extends BusinessEntityModel> extends EntityActionImpl<T> implements BusinessEntityAction<T> {
  public BusinessEntityActionImpl(UUID unitId, Class<T> modelClass) {
    super(unitId, modelClass);
  }

  /**
   * Resolves the service from the Registry by unit id on each call; the cast relies on the unit
   * being registered with a BusinessEntityService.
   */
  private BusinessEntityService<T> getService() {
    return (BusinessEntityService<T>) Registry.getService(getUnitId());
  }

  @Override
  @Transaction
  public DataResult assign(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
    // forms may be absent, so it is null-checked, and it is read by position: forms[i] belongs to
    // entityIds[i], and a null slot means no save for that id.
    T[] forms = (T[]) JsonUtil.getObjectArray(ac.getArguments(), "forms", false, getModelClass());
    // data is one shared payload, passed to the step for every id.
    T data = (T) JsonUtil.getObject(args, "data", getModelClass());
    for (int i = 0; i < entityIds.length; i++) {
      try {
        if (forms != null && forms[i] != null) {
          // Saving comes first so a new entity has an id before the step runs; e.g. entityIds
          // [null, A] with a form at index 0 becomes [newId, A], then both are assigned.
          entityIds[i] = save(sc, entityIds[i], forms[i]);
        }
        getService().assign(sc, entityIds[i], data);
      } catch (RuntimeException e) {
        // Example: with three ids and a failure on the second, the exception is rebuilt naming
        // that id; with one id the caller gets the service's exception unchanged. The throw ends
        // the loop, so later ids are not processed.
        throw entityIds.length == 1 ? e : this.getNamedException(ac, e, entityIds[i], null);
      }
    }
    return new DataResult().put("entityIds", entityIds);
  }

  /**
   * Returns the id from create when entityId is null, otherwise updates and returns the given id,
   * so callers can store the result back either way.
   */
  protected UUID save(ServiceContext sc, UUID entityId, T entity) {
    if (entityId == null) {
      return getService().create(sc, entity);
    } else {
      getService().update(sc, entityId, entity);
      return entityId;
    }
  }

  @Override
  @Transaction
  public DataResult submit(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    DaoContext dc = ac.getDaoContext();
    JSONObject args = ac.getArguments();
    UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
    T[] forms = (T[]) JsonUtil.getObjectArray(ac.getArguments(), "forms", false, getModelClass());
    // workflowCode may be null; it goes straight to the service's submit, which returns the
    // process id.
    String workflowCode = JsonUtil.getString(args, "workflowCode", null);
    T data = (T) JsonUtil.getObject(args, "data", null, getModelClass());
    // processIds and instantActivities are filled one entry per loop pass, so index i of each
    // belongs to entityIds[i].
    UUID[] processIds = new UUID[entityIds.length];
    JSONArray instantActivities = new JSONArray();
    for (int i = 0; i < entityIds.length; i++) {
      try {
        if (forms != null && forms[i] != null) {
          entityIds[i] = save(sc, entityIds[i], forms[i]);
        }
        processIds[i] = getService().submit(sc, entityIds[i], data, workflowCode);
        // Reads the new instant activity for the process just returned by submit and adds its JSON
        // to the response list.
        WfActivityModel activity = WfActivityHome.getDao().getNewInstantActivity(dc, processIds[i], null);
        JsonUtil.put(instantActivities, WfActivityHome.getService().getInstantActivityJson(sc, activity));
      } catch (RuntimeException e) {
        throw entityIds.length == 1 ? e : this.getNamedException(ac, e, entityIds[i], null);
      }
    }
    DataResult result = new DataResult();
    result.put("entityIds", entityIds);
    result.put("processIds", processIds);
    result.put("instantActivities", instantActivities);
    return result;
  }

  @Override
  @Transaction
  public DataResult execute(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
    T[] forms = (T[]) JsonUtil.getObjectArray(ac.getArguments(), "forms", false, getModelClass());
    T data = (T) JsonUtil.getObject(args, "data", null, getModelClass());
    for (int i = 0; i < entityIds.length; i++) {
      try {
        if (forms != null && forms[i] != null) {
          entityIds[i] = save(sc, entityIds[i], forms[i]);
        }
        getService().execute(sc, entityIds[i], data);
      } catch (RuntimeException e) {
        throw entityIds.length == 1 ? e : this.getNamedException(ac, e, entityIds[i], null);
      }
    }
    return new DataResult().put("entityIds", entityIds);
  }

  @Override
  @Transaction
  public DataResult finish(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
    T[] forms = (T[]) JsonUtil.getObjectArray(ac.getArguments(), "forms", false, getModelClass());
    T data = (T) JsonUtil.getObject(args, "data", null, getModelClass());
    for (int i = 0; i < entityIds.length; i++) {
      try {
        if (forms != null && forms[i] != null) {
          entityIds[i] = save(sc, entityIds[i], forms[i]);
        }
        getService().finish(sc, entityIds[i], data);
      } catch (RuntimeException e) {
        throw entityIds.length == 1 ? e : this.getNamedException(ac, e, entityIds[i], null);
      }
    }
    return new DataResult().put("entityIds", entityIds);
  }

  @Override
  @Transaction
  public DataResult discard(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
    T[] forms = (T[]) JsonUtil.getObjectArray(ac.getArguments(), "forms", false, getModelClass());
    T data = (T) JsonUtil.getObject(args, "data", null, getModelClass());
    for (int i = 0; i < entityIds.length; i++) {
      try {
        if (forms != null && forms[i] != null) {
          entityIds[i] = save(sc, entityIds[i], forms[i]);
        }
        getService().discard(sc, entityIds[i], data);
      } catch (RuntimeException e) {
        throw entityIds.length == 1 ? e : this.getNamedException(ac, e, entityIds[i], null);
      }
    }
    return new DataResult().put("entityIds", entityIds);
  }

  @Override
  @Transaction
  public DataResult revise(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
    for (UUID entityId : entityIds) {
      try {
        getService().revise(sc, entityId);
      } catch (RuntimeException e) {
        throw entityIds.length == 1 ? e : this.getNamedException(ac, e, entityId, null);
      }
    }
    return null;
  }
}
