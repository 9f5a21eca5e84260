/*
 * Builds and holds the DAO, service, action and API objects of each unit listed in TsUnit, and
 * keys each one by both the unit's UUID and its code. initialize() reloads every unit, and
 * initializeUnitOnThisClusterNode() rebuilds a single one. Both pass through createProxy, which
 * wraps either the unit's configured class or a default entity implementation in a CGLIB proxy.
 * InterceptorFactory gives each proxied method a timing interceptor that reports to the layer's
 * ExecutionMonitor listener, plus a transaction interceptor for qualifying service methods. The
 * lookup methods throw SystemException when nothing is registered under a key; optApi returns null
 * instead.
 */
package com.melrivex.quicksilver.registry;

import com.melrivex.common.advanced.aop.DefaultInterceptorFactory;
import com.melrivex.common.advanced.aop.cglib.CglibProxyFactory;
import com.melrivex.common.advanced.aop.cglib.CglibProxyFactoryArguments;
import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.advanced.transaction.annotation.TransactionInterceptor;
import com.melrivex.common.advanced.transaction.monitor.TransactionListenerHome;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.cluster.message.UnitInitializeMessage;
import com.melrivex.quicksilver.application.servlet.type.ActionMethod;
import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.base.action.impl.BusinessEntityActionImpl;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.action.impl.TreeEntityActionImpl;
import com.melrivex.quicksilver.base.api.BaseApi;
import com.melrivex.quicksilver.base.api.impl.BusinessEntityApiImpl;
import com.melrivex.quicksilver.base.api.impl.EntityApiImpl;
import com.melrivex.quicksilver.base.api.impl.TreeEntityApiImpl;
import com.melrivex.quicksilver.base.dao.BaseDao;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.base.dao.impl.BusinessEntityDaoImpl;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.dao.impl.TreeEntityDaoImpl;
import com.melrivex.quicksilver.base.model.BusinessEntityModel;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.model.TreeEntityModel;
import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.service.impl.BusinessEntityServiceImpl;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.ApiHome;
import com.melrivex.quicksilver.monitor.tool.ExecutionMonitor;
import com.melrivex.quicksilver.monitor.tool.QsExecutionListener;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源注册
 *
 */
public class Registry {

    private static final Logger logger = LoggerFactory.getLogger(Registry.class);

    /**
     * The four maps stay null until initialize() first runs. Each holds two entries per unit, one
     * under the UUID id and one under the String code, and both point to the same object.
     */
    private static volatile Map<Object, BaseApi> apiMap = null;
    private static volatile Map<Object, BaseAction> actionMap = null;
    private static volatile Map<Object, BaseService> serviceMap = null;
    private static volatile Map<Object, BaseDao> daoMap = null;
    /**
     * Keys are an entity kind prefix followed by a layer name, so createProxy can build them by
     * concatenation, e.g. "TreeEntity" + "Dao". The map is filled only in the static block below.
     */
    private static Map<String, Class<?>> defaultImpls = new HashMap<>();
    static {
        defaultImpls.put("EntityApi", EntityApiImpl.class);
        defaultImpls.put("EntityAction", EntityActionImpl.class);
        defaultImpls.put("EntityService", EntityServiceImpl.class);
        defaultImpls.put("EntityDao", EntityDaoImpl.class);
        defaultImpls.put("BusinessEntityApi", BusinessEntityApiImpl.class);
        defaultImpls.put("BusinessEntityAction", BusinessEntityActionImpl.class);
        defaultImpls.put("BusinessEntityService", BusinessEntityServiceImpl.class);
        defaultImpls.put("BusinessEntityDao", BusinessEntityDaoImpl.class);
        defaultImpls.put("TreeEntityApi", TreeEntityApiImpl.class);
        defaultImpls.put("TreeEntityAction", TreeEntityActionImpl.class);
        defaultImpls.put("TreeEntityService", TreeEntityServiceImpl.class);
        defaultImpls.put("TreeEntityDao", TreeEntityDaoImpl.class);
    }

    /**
     * 初始化所有的单元
     */
    public static synchronized void initialize() {
        // This method and initializeUnitOnThisClusterNode are both static synchronized on
        // Registry.class, so a full reload and a single-unit rebuild never interleave.
        logger.info("Initializing units...");
        Executor exec = Executor.getInstance();
        // The statement runs before TsUnit is queried, so the unit list is read only after it
        // completes.
        String sql = "java refreshUnits()";
        exec.execute(sql);
        List<UnitModel> units = exec.getObjectList(UnitModel.class, "select * from TsUnit");

        // Entries are overwritten in place and units no longer present in TsUnit are removed
        // afterwards, so they drop out of every lookup. Before the first call the maps are null.
        if (daoMap == null) {
            daoMap = Collections.synchronizedMap(new HashMap<Object, BaseDao>());
            serviceMap = Collections.synchronizedMap(new HashMap<Object, BaseService>());
            actionMap = Collections.synchronizedMap(new HashMap<Object, BaseAction>());
            apiMap = Collections.synchronizedMap(new HashMap<Object, BaseApi>());
        }
        // Collects the id and the code of every current unit. retainAll then keeps only the
        // entries under these keys: a unit that left TsUnit loses both its id entry and its code
        // entry.
        Set<Object> keys = new HashSet<>();
        for (UnitModel unit : units) {
            initializeUnit(unit);
            keys.add(unit.getId());
            keys.add(unit.getCode());
        }
        // retainAll works on the keySet view, and removals through that view also remove the
        // entries from the backing map.
        daoMap.keySet().retainAll(keys);
        serviceMap.keySet().retainAll(keys);
        actionMap.keySet().retainAll(keys);
        apiMap.keySet().retainAll(keys);
        logger.info("{} units initialized.", units.size());
        // Passes the whole unit list to the API loader, but only after all four maps have been
        // rebuilt and pruned.
        ApiHome.getService().loadApi(null, units); 
    }

    /**
     * 当前事务提交后向集群广播单元初始化消息
     * @param unitId 单元ID
     */
    public static void initializeUnit(final UUID unitId) {  
    	// The broadcast does not happen at once. It is registered to run when the current
    	// transaction commits, so other nodes only rebuild the unit after the change that
    	// triggered it is committed.
    	TransactionListenerHome.addCurrentTransactionCommitListener(new Runnable() {  
			public void run() {
				Cluster.broadcast(new UnitInitializeMessage(unitId));
			} 
    	}); 
    }

    /**
     * 在本集群节点上重新初始化单元
     * @param unitId 单元ID
     */
    public static synchronized void initializeUnitOnThisClusterNode(UUID unitId) { 
    	// clear() takes no unit argument, so it empties the cache as a whole before the unit is
    	// read again.
    	CacheHome.clear();
    	// Unlike initialize(), this path only overwrites the unit's entries and never removes
    	// stale keys from the maps.
    	UnitModel unit = UnitHome.getDao().getItem(DaoContext.getDefaultInstance(), unitId); 
        initializeUnit(unit); 
        ApiHome.getService().loadApi(null, unit);
    }

    /**
     * @param unit 单元
     */
    private static void initializeUnit(UnitModel unit) { 
        // Builds all four layer objects before storing any of them. A layer with no configured
        // class in a non-entity unit yields null. HashMap accepts null values, so the getters then
        // throw their usual not-exist SystemException for that layer.
        logger.info("Initializing unit: {}", unit.getCode());
        UUID id = unit.getId();
        String code = unit.getCode();
        String homeClass = unit.getHomeClassName();
        BaseDao dao = createProxy(unit, "Dao");
        BaseService service = createProxy(unit, "Service");
        BaseAction action = createProxy(unit, "Action");
        BaseApi api = createProxy(unit, "Api");
        daoMap.put(id, dao);
        daoMap.put(code, dao);
        serviceMap.put(id, service);
        serviceMap.put(code, service);
        actionMap.put(id, action);
        actionMap.put(code, action);
        apiMap.put(id, api);
        apiMap.put(code, api);

        // When a home class is configured, its setDao and setService methods are looked up and
        // invoked with the new proxies. The parameter type given to each lookup is the proxy's
        // runtime class. The action and API objects are never passed to the home class.
        if (!StringUtil.isEmpty(homeClass)) {
            Class<?> c = getClass(homeClass, "home", unit.getCode());
            if (c != null) {
                if (dao != null) {
                    Method method = ReflectUtil.getGeneralMethod(c, "setDao", new Class<?>[]{dao.getClass()});
                    // The Class object itself is passed as the invocation target.
                    ReflectUtil.invoke(method, c, new Object[]{dao});
                }
                if (service != null) {
                    Method method = ReflectUtil.getGeneralMethod(c, "setService", new Class<?>[]{service.getClass()});
                    ReflectUtil.invoke(method, c, new Object[]{service});
                }
            }
        }
    }

    public static BaseDao getDao(UUID unitId) {
        // If initialize() has not run yet, daoMap is still null and this call throws
        // NullPointerException.
        BaseDao dao = daoMap.get(unitId);
        if (dao == null) {
            throw new SystemException("Qs.Asd.NotExistByUnitId", unitId, "DAO");
        }
        return dao;
    }

    public static BaseDao getDao(String unitCode) {
        BaseDao dao = daoMap.get(unitCode);
        if (dao == null) {
            throw new SystemException("Qs.Asd.NotExistByUnitCode", unitCode, "DAO");
        }
        return dao;
    }

    public static EntityDao<?> getEntityDao(UUID unitId) {
        // The cast is checked at runtime and throws ClassCastException if the unit's DAO does not
        // implement EntityDao. The same holds for every typed getter below.
        return (EntityDao<?>)getDao(unitId);
    }

    public static EntityDao<?> getEntityDao(String unitCode) {
        return (EntityDao<?>)getDao(unitCode);
    }

    public static TreeEntityDao<?> getTreeEntityDao(UUID unitId) {
        return (TreeEntityDao<?>)getDao(unitId);
    }

    public static TreeEntityDao<?> getTreeEntityDao(String unitCode) {
        return (TreeEntityDao<?>)getDao(unitCode);
    }

    public static BaseService getService(UUID unitId) {
        BaseService service = serviceMap.get(unitId);
        if (service == null) {
            throw new SystemException("Qs.Asd.NotExistByUnitId", unitId, "Service");
        }
        return service;
    }

    public static BaseService getService(String unitCode) {
        BaseService service = serviceMap.get(unitCode);
        if (service == null) {
            throw new SystemException("Qs.Asd.NotExistByUnitCode", unitCode, "Service");
        }
        return service;
    }

    public static EntityService<?> getEntityService(UUID unitId) {
        return (EntityService<?>)getService(unitId);
    }

    public static EntityService<?> getEntityService(String unitCode) {
        return (EntityService<?>)getService(unitCode);
    }

    public static TreeEntityService<?> getTreeEntityService(UUID unitId) {
        return (TreeEntityService<?>)getService(unitId);
    }

    public static TreeEntityService<?> getTreeEntityService(String unitCode) {
        return (TreeEntityService<?>)getService(unitCode);
    }

    public static BaseAction getAction(UUID unitId) {
        BaseAction action = actionMap.get(unitId);
        if (action == null) {
            throw new SystemException("Qs.Asd.NotExistByUnitId", unitId, "Action");
        }
        return action;
    }

    public static BaseAction getAction(String unitCode) {
        BaseAction action = actionMap.get(unitCode);
        if (action == null) {
            throw new SystemException("Qs.Asd.NotExistByUnitCode", unitCode, "Action");
        }
        return action;
    }

    public static EntityAction<?> getEntityAction(UUID unitId) {
        return (EntityAction<?>)getAction(unitId);
    }

    public static EntityAction<?> getEntityAction(String unitCode) {
        return (EntityAction<?>)getAction(unitCode);
    }

    public static TreeEntityAction<?> getTreeEntityAction(UUID unitId) {
        return (TreeEntityAction<?>)getAction(unitId);
    }

    public static TreeEntityAction<?> getTreeEntityAction(String unitCode) {
        return (TreeEntityAction<?>)getAction(unitCode);
    }

    public static BaseApi optApi(String unitCode) {
        // Unlike getApi, this returns null for an unknown code. There is no lookup by UUID for
        // APIs.
        return apiMap.get(unitCode);
    }

    public static BaseApi getApi(String unitCode) {
        BaseApi api = apiMap.get(unitCode);
        if (api == null) {
            throw new SystemException("Qs.Asd.NotExistByUnitCode", unitCode, "API");
        }
        return api;
    }

    public static ActionMethod getActionMethod(String fullName) {
        // Splits at the last dot. Example: "sys.User.Save" gives unit code "sys.User" and method
        // "Save", which is then lowered to "save". A name without any dot makes index -1, and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        int index = fullName.lastIndexOf(".");
        String unitCode = fullName.substring(0, index);
        String methodName = fullName.substring(index + 1);
        if (Character.isUpperCase(methodName.charAt(0))) {
            methodName = Character.toLowerCase(methodName.charAt(0)) + methodName.substring(1);
        }
        BaseAction action = getAction(unitCode);
        // The action method must take exactly one ActionContext parameter. The lookup uses the
        // proxy's class, so methods the proxy inherits from the implementation are found.
        Method method = ReflectUtil.getMethod(action.getClass(), methodName, new Class<?>[]{ ActionContext.class });
        return new ActionMethod(action, method);
    }

    /**
     * Reads the implementation class name from the unit column "F" + layer + "ClassName", e.g.
     * FServiceClassName. A configured class takes priority. If it cannot be loaded, getClass
     * returns null and the code falls through to the default implementations. A non-entity unit
     * with no usable class gets null.
     */
    private static <T> T createProxy(UnitModel unit, String layer) {
        String unitCode = unit.getCode();
        String className = unit.getString("F" + layer + "ClassName");
        CglibProxyFactoryArguments<T> args = new CglibProxyFactoryArguments<T>();
        // The name joins the unit code and the layer, e.g. "sys.User.Service".
        args.setObjectName(unitCode + "." + layer);
        if (!StringUtil.isEmpty(className)) {
            @SuppressWarnings("unchecked")
            Class<T> impl = (Class<T>)getClass(className, layer.toLowerCase() + " implementation", unit.getCode());
            if (impl != null) {
                args.setTargetClass(impl);
                args.setDefaultInterceptorFactory(new InterceptorFactory(impl, unitCode, layer));
                return CglibProxyFactory.create(args);
            }
        }
        if (unit.isEntityUnit()) {
            // Default implementations are built through a (UUID, Class) constructor. The two
            // addConstructorArguments calls supply the unit id and then the model class, in that
            // order.
            args.setConstructorParameterTypes(new Class<?>[]{ UUID.class, Class.class });
            args.addConstructorArguments(new Object[] { unit.getId() });
            // Tree structure is checked before workflow support, so a tree unit that also supports
            // workflow still gets the TreeEntity implementation.
            if (unit.isTreeStructure()) {
                args.setTargetClass(defaultImpls.get("TreeEntity" + layer));
                args.addConstructorArguments(new Object[] { TreeEntityModel.class });
            }
            else if (unit.supportWorkflow()) {
                args.setTargetClass(defaultImpls.get("BusinessEntity" + layer));
                args.addConstructorArguments(new Object[] { BusinessEntityModel.class });
            }
            else {
                args.setTargetClass(defaultImpls.get("Entity" + layer));
                args.addConstructorArguments(new Object[] { EntityModel.class });
            }
            // The factory receives the default implementation class chosen just above.
            args.setDefaultInterceptorFactory(new InterceptorFactory(args.getTargetClass(), unitCode, layer));
            return CglibProxyFactory.create(args);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> getClass(String className, String type, String unitCode) {
        try {
            return (Class<T>)Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // This message uses SLF4J's {} placeholders with an argument array.
            String msg = "Cannot access {} class '{}' for unit '{}': class not found.";
            logger.warn(msg, new Object[]{ type, className, unitCode });
            return null;
        }
        catch (Throwable e) {
            String msg = "Cannot access ${0} class '${1}' for unit '${2}': class initialization error.";
            logger.error(StringUtil.formatByIndex(msg, type, className, unitCode), e);
            return null;
        }
    }

    /**
     * The proxy factory calls this for each method, passing the annotation classes found on that
     * method. The interceptor list it returns depends on the layer and on the method.
     */
    private static class InterceptorFactory implements DefaultInterceptorFactory {

        private Class<?> implClass;
        private String unitCode = null;
        private String layer = null;

        public InterceptorFactory(Class<?> implClass, String unitCode, String layer) {
            this.implClass = implClass;
            this.unitCode = unitCode;
            this.layer = layer;
        }

        @Override
        public MethodInterceptor[] getInterceptors(Method method, Set<Class<?>> annotationClasses) {
            List<MethodInterceptor> list = new ArrayList<MethodInterceptor>();
            // Only public methods not declared by Object are timed, so methods such as toString
            // and hashCode get no timing interceptor.
            if (Modifier.isPublic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                // The timing interceptor is added before the transaction interceptor.
                list.add(new TimeInterceptor(implClass, unitCode, layer, method));
            }
            if (transactionRequired(method, annotationClasses)) {
                list.add(new TransactionInterceptor(method, 0, -1, -1));
            }
            return ArrayUtil.toArray(MethodInterceptor.class, list);
        }

        private boolean transactionRequired(Method method, Set<Class<?>> annotationClasses) { 
            // A transaction is added automatically only in the Service layer, and only to methods
            // without the Transaction annotation. Public non-Object methods qualify unless their
            // name looks like a query. Example: "save" gets one and "getName" does not.
            if (layer.equals("Service") && !annotationClasses.contains(Transaction.class)) {
                if (Modifier.isPublic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                    return !_pattern.matcher(method.getName()).find();
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }

        /**
         * The prefix must be followed by a non-lowercase character or by the end of the name.
         * "getName", "get", "isValid" and "get_x" match, so they get no transaction. "getaway",
         * "issue" and "checkout" do not match, so they do get one.
         */
        private static final Pattern _pattern = Pattern.compile("^(get|is|has|check)([^a-z]|$)");
    }

    private static class TimeInterceptor implements MethodInterceptor {

        /**
         * Built once per proxied method when the interceptor is created. Each call then reuses the
         * same info object.
         */
        private LayerMethodInfo info = new LayerMethodInfo();

        public TimeInterceptor(Class<?> implClass, String unitCode, String layer, Method method) { 
            info.setImplClass(implClass);
            info.setUnitCode(unitCode);
            info.setLayer(layer);
            info.setMethod(method);
        }

        @Override
        public Object invoke(MethodInvocation invocation) throws Throwable {
            // The listener is looked up on every call using the layer name, so a listener
            // registered after the proxy was built still sees later calls. With no listener, the
            // call proceeds without any monitoring.
            QsExecutionListener<LayerMethodInfo> listener = ExecutionMonitor.getListener(info.getLayer());
            if (listener == null) {
                return invocation.proceed();
            }
            // The serial number from onBegin pairs this call with its onSuccess or onError report.
            long serial = listener.onBegin(info);
            try {
                Object ret = invocation.proceed();
                listener.onSuccess(serial);
                return ret;
            }
            catch (Throwable e) {
                listener.onError(serial, e);
                // The listener is notified first, and then the original Throwable is rethrown
                // unchanged to the caller.
                throw e;
            }
        }
    }
}
