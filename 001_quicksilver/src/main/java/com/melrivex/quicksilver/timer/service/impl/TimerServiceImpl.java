/*
 * Runs stored timers on a schedule. initialize runs startup listeners, starts startup runs, builds
 * the shared static timers map and starts a java.util.Timer whose ScheduleTask checks every timer
 * through runIfNeeded about every ten seconds. A due timer gets its next time recomputed by
 * getNextTime, and its routine (a Java class, inline SQL or an SQL file) runs on a new thread
 * through RoutineRunner and run. run records the start and outcome in the timer log and tracks
 * runs in progress in timerLogMap. Create, update, delete, enable and disable broadcast a reload
 * message after commit, and reloadTimersOnThisClusterNode then swaps in a freshly built map.
 */
package com.melrivex.quicksilver.timer.service.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.advanced.transaction.monitor.TransactionListenerHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.cluster.message.TimerReloadMessage;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.monitor.util.ClusterNodeInvoker;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.timer.TimerHome;
import com.melrivex.quicksilver.timer.TimerLogHome;
import com.melrivex.quicksilver.timer.model.StartupListenerModel;
import com.melrivex.quicksilver.timer.model.TimerModel;
import com.melrivex.quicksilver.timer.service.TimerService;
import com.melrivex.quicksilver.timer.type.StartupListener;
import com.melrivex.quicksilver.timer.type.TimerRoutine;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.util.QsLogger;
import com.melrivex.quicksilver.util.SqlPair;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerServiceImpl extends EntityServiceImpl<TimerModel> implements
		TimerService {

	private static final Logger logger = LoggerFactory
			.getLogger(TimerServiceImpl.class);

	/**
	 * Shared counter used only to give each runner thread a distinct number in its name.
	 */
	private static final AtomicLong serial = new AtomicLong();

	private static final Map<String, Integer> millisecondsMap = new HashMap<String, Integer>();

	/**
	 * Maps a timer ID to the log ID of its run in progress on this node. run fills it, while
	 * runIfNeeded and isRunningOnThisClusterNode read it. It is synchronized because runner
	 * threads and the scheduler thread use it at the same time.
	 */
	private static final Map<UUID, UUID> timerLogMap = Collections
			.synchronizedMap(new HashMap<UUID, UUID>());

	/**
	 * Both stay null until initialize assigns them. timers is replaced as a whole by a map that
	 * was fully built in a local variable, never filled in place.
	 */
	private static Timer scheduler = null;
	private static Map<UUID, TimerModel> timers = null;

	static {
		millisecondsMap.put("date", 86400 * 1000);
		millisecondsMap.put("hour", 3600 * 1000);
		millisecondsMap.put("minute", 60 * 1000);
	}

	public TimerServiceImpl() {
		super(TimerHome.UNIT_ID, TimerModel.class);
	}

	@Override
	@Transaction(propagation = 4)
	public void initialize(ServiceContext sc) {
		logger.info("Initializing timer...");

		DaoContext dc = sc.getDaoContext();

		// Each listener is created by class name through reflection. Any Throwable is caught, so
		// one failing listener does not stop the others or the timer setup.
		for (StartupListenerModel model : TimerLogHome.getDao().getStartupListeners(dc)) {
			try {
				logger.info("Executing startup listener: {}", model.getClassName());
				StartupListener listener = (StartupListener) ReflectUtil.newInstance(model
						.getClassName());
				listener.execute();
			} catch (Throwable e) {
				logger.error("[StartupListener] cannot execute {}", model.getClassName());
			}
		}

		// Read-only nodes still run startup listeners but schedule nothing. scheduler stays null,
		// so setNextScheduler and cleanup do nothing.
		if (Configuration.isReadOnly()) {
			logger.info("Passed initializing timer: application is readonly.");
			return;
		}

		TimerLogHome.getDao().logTerminate(dc);

		Map<UUID, Date> lastDateMap = null;
		if (Cluster.isEnabled()) {
			lastDateMap = TimerLogHome.getDao().getLastDateMap(dc);
		}

		Map<UUID, TimerModel> timers = Collections
				.synchronizedMap(new HashMap<UUID, TimerModel>());
		for (TimerModel model : TimerHome.getDao().getEnabledItems(dc)) {
			try {
				String action = model.getSystemStartupAction();
				// A null action throws here and is caught below, so that timer is skipped. RunOnce
				// timers start now but are never put into the schedule map.
				if (action.equals("Run") || action.equals("RunOnce")) {
					new Thread(new RoutineRunner(model, "Auto")).start();
				}
				if (!action.equals("RunOnce")) {
					if (Cluster.isEnabled() && model.isAllowConcurrentRun()) {
						model.setLastTime(lastDateMap.get(model.getId()));
					}
					if (action.equals("Complement")) {
						model.setNextTime(getNextTime(model, model.getLastTime()));
						runIfNeeded(model);
					}
					model.setNextTime(getNextTime(model, new Date()));
					timers.put(model.getId(), model);
				}
			} catch (Throwable e) {
				logger.error("Timer '" + model.getName() + "' initialization failed.", e);
			}
		}

		// scheduler must be set before setNextScheduler, which schedules nothing while it is null.
		TimerServiceImpl.timers = timers;
		scheduler = new Timer();
		setNextScheduler();

		logger.info("Finished initializing timer: count={}", timers.size());
	}

	@Override
	public void cleanup(ServiceContext sc) {
		// Setting null after cancel makes a later setNextScheduler call skip scheduling instead of
		// using a cancelled Timer.
		if (scheduler != null) {
			scheduler.cancel();
			scheduler = null;
		}
	}

	/**
	 * Schedules a one-shot check for the next 10-second boundary plus 0 to 999 ms, and it is
	 * re-armed after each pass. Example: at now % 10000 = 3400 the delay is 6600 ms. Exactly on a
	 * boundary, the outer % turns 10000 into 0.
	 */
	private void setNextScheduler() {
		long interval = 10 * 1000L;
		long delay = (interval - (System.currentTimeMillis() % interval)) % interval;
		long random = (long) (1000 * Math.random());
		if (scheduler != null) {
			scheduler.schedule(new ScheduleTask(), delay + random);
		}
	}

	/**
	 * Runs on the java.util.Timer thread and gives it the default ServiceContext. Routines start
	 * on their own threads, so a slow routine does not delay the checks. The finally block re-arms
	 * the check even after an error.
	 */
	private class ScheduleTask extends TimerTask {
		@Override
		public void run() {
			try {
				logger.debug("Check timers. timer count = " + timers.size());
				ServiceContext sc = ServiceContext.getDefaultInstance();
				ServiceContext.setThreadInstance(sc);
				for (TimerModel model : timers.values()) {
					runIfNeeded(model);
				}
			} catch (Throwable e) {
				logger.error("Timer schedule failed.", e);
			} finally {
				setNextScheduler();
			}
		}
	}

	/**
	 * The broadcast is registered as a commit listener, so reload messages go out only once the
	 * current transaction commits. The sc argument is not used.
	 */
	private void reloadTimers(ServiceContext sc) {
		TransactionListenerHome.addCurrentTransactionCommitListener(new Runnable() {
			@Override
			public void run() {
				Cluster.broadcast(new TimerReloadMessage());
			}
		});
	}

	@Override
	public void reloadTimersOnThisClusterNode(ServiceContext sc) {
		logger.info("Reloading timers...");

		DaoContext dc = sc.getDaoContext();

		Map<UUID, Date> lastDateMap = null;
		if (Cluster.isEnabled()) {
			lastDateMap = TimerLogHome.getDao().getLastDateMap(dc);
		}

		Map<UUID, TimerModel> timers = Collections
				.synchronizedMap(new HashMap<UUID, TimerModel>());
		for (TimerModel model : TimerHome.getDao().getEnabledItems(dc)) {
			if (!model.getSystemStartupAction().equals("RunOnce")) {
				if (Cluster.isEnabled() && model.isAllowConcurrentRun()) {
					model.setLastTime(lastDateMap.get(model.getId()));
				}
				model.setNextTime(getNextTime(model, new Date()));
				timers.put(model.getId(), model);
			}
		}

		TimerServiceImpl.timers = timers;
	}

	/**
	 * Returns at once when the timer is not yet due. For a cluster timer that forbids concurrent
	 * runs, only nodes with isRunAllTimers go on. trySetLastTime then writes the last time
	 * conditionally, and a non-null result means another node already ran it: that time is adopted
	 * and the next time is recomputed. Other timers just record now as the last time.
	 */
	private void runIfNeeded(TimerModel model) {
		logger.debug("[timer check] name={}, nextTime={}", model.getName(),
				model.getNextTime());
		Date now = new Date();
		if (now.before(model.getNextTime())) {
			return;
		}
		DaoContext dc = DaoContext.getDefaultInstance();
		UUID timerId = model.getId();
		if (Cluster.isEnabled() && !model.isAllowConcurrentRun()) {
			if (!Configuration.isRunAllTimers()) {
				return;
			}
			Date lastTime = TimerHome.getDao().trySetLastTime(dc, timerId,
					model.getLastTime(), now);
			if (lastTime != null) {
				logger.debug("[timer check] executed by other cluster node. name={}, lastTime={}",
						model.getName(), lastTime);
				model.setLastTime(lastTime);
				model.setNextTime(getNextTime(model, lastTime));
				return;
			}
		} else {
			TimerHome.getDao().setLastTime(dc, timerId, now);
		}

		logger.debug("[timer check] check passed. name={}", model.getName());
		// The next time moves forward before the routine starts, so later checks do not start it
		// again while it runs.
		model.setLastTime(now);
		model.setNextTime(getNextTime(model, now));
		boolean runnable = true;
		// Without overlap allowed, a run is blocked if one is in progress on this node. A
		// non-concurrent cluster timer also asks the node that last ran it. A null reply or a
		// missing "running" value counts as not running, and an invocation exception leaves
		// runnable true. A blocked run is recorded with logSkip.
		if (!model.isAllowOverlapRun()) {
			runnable = !timerLogMap.containsKey(timerId);

			if (runnable && Cluster.isEnabled() && !model.isAllowConcurrentRun()) {
				String lastNode = TimerHome.getDao().getLastExecuteClusterNode(dc, timerId);
				if (lastNode != null && !lastNode.equals(Cluster.getCurrentNodeName())) {
					try {
						String method = "Qs.Timer.isRunningOnThisClusterNode";
						JSONObject args = JsonUtil.toJsonObject("timerId", timerId);
						JSONObject result = ClusterNodeInvoker.invoke(lastNode, method, args);
						runnable = (result == null || !JsonUtil.getBoolean(result, "running",
								false));
					} catch (Exception e) {
					}
				}
			}
		}
		if (runnable) {
			new Thread(new RoutineRunner(model, "Auto")).start();
		} else {
			TimerLogHome.getDao().logSkip(dc, timerId);
		}
	}

	/**
	 * Rounds the whole intervals from base to since up, adds them to the base, then adds one more
	 * interval if the result is not after since. Example: base 08:00, every 3 hours, since 14:00:
	 * diff 6 gives periodCount 2 and 14:00, which is not after since, so the result is 17:00. A
	 * null since uses the base, giving base plus one interval. An interval length of zero throws
	 * ArithmeticException.
	 */
	private Date getNextTime(TimerModel model, Date since) {
		int intervalType = DateUtil.toCalendarField(model.getIntervalType());
		int intervalLength = model.getIntervalLength();
		Date baseTime = model.getBaseTime();
		Date sinceTime = (since == null ? baseTime : since);

		int diff = (int) DateUtil.sub(sinceTime, baseTime, intervalType);
		int periodCount = diff / intervalLength + (diff % intervalLength == 0 ? 0 : 1);

		// Month-end timers based after day 20 keep the same number of days before the first of the
		// following month. Base Jan 31 gives monthEndDayCount 1, so each run falls on the day
		// before the 1st, that is, the last day of the month.
		if (intervalType == Calendar.MONTH && model.isMonthEnd()
				&& DateUtil.get(baseTime, Calendar.DAY_OF_MONTH) > 20) {
			Date baseNextMonth = DateUtil.set(DateUtil.add(baseTime, Calendar.MONTH, 1L),
					Calendar.DAY_OF_MONTH, 1);
			Date scheduleNextMonth = DateUtil.add(baseNextMonth, Calendar.MONTH,
					periodCount * intervalLength);
			int monthEndDayCount = (int) DateUtil
					.sub(baseNextMonth, baseTime, Calendar.DAY_OF_MONTH);
			Date scheduleTime = DateUtil.add(scheduleNextMonth, Calendar.DAY_OF_MONTH,
					-monthEndDayCount);
			if (scheduleTime.after(sinceTime)) {
				return scheduleTime;
			}
			scheduleNextMonth = DateUtil.add(scheduleNextMonth, Calendar.MONTH,
					intervalLength);
			return DateUtil.add(scheduleNextMonth, Calendar.DAY_OF_MONTH, -monthEndDayCount);
		}

		Date scheduleTime = DateUtil.add(baseTime, intervalType, periodCount
				* intervalLength);
		if (!scheduleTime.after(sinceTime)) {
			scheduleTime = DateUtil.add(scheduleTime, intervalType, intervalLength);
		}
		return scheduleTime;
	}

	@Override
	public UUID create(ServiceContext sc, TimerModel model) {
		UUID timerId = super.create(sc, model);
		// Disabled or RunOnce timers never enter the schedule map, so creating them needs no
		// reload. Delete and update always reload.
		if (model.isEnabled() && !model.isRunOnce()) {
			reloadTimers(sc);
		}
		return timerId;
	}

	@Override
	public void delete(ServiceContext sc, UUID timerId) {
		super.delete(sc, timerId);
		reloadTimers(sc);
	}

	@Override
	public void update(ServiceContext sc, UUID timerId, TimerModel model) {
		super.update(sc, timerId, model);
		reloadTimers(sc);
	}

	@Override
	protected void validate(ServiceContext sc, UUID timerId, TimerModel timer) {
		super.validate(sc, timerId, timer);
		// Complement timers may not use year or month intervals.
		if ("Complement".equals(timer.getSystemStartupAction())) {
			String type = timer.getIntervalType();
			if ("year".equals(type) || "month".equals(type)) {
				throw new BusinessException("Qs.Timer.InvalidIntervalType");
			}
		}
	}

	@Override
	public void enable(ServiceContext sc, UUID timerId) {
		DaoContext dc = sc.getDaoContext();
		// Throws if the timer is already in the requested state. RunOnce timers skip the reload
		// because they are never scheduled.
		TimerModel model = TimerHome.getDao().getItem(dc, timerId);
		if (model.isEnabled()) {
			throw new BusinessException("Qs.Timer.AlreadyEnabled");
		}
		TimerHome.getDao().setEnabled(dc, timerId, true);
		if (!model.isRunOnce()) {
			reloadTimers(sc);
		}
	}

	@Override
	public void disable(ServiceContext sc, UUID timerId) {
		DaoContext dc = sc.getDaoContext();
		TimerModel model = TimerHome.getDao().getItem(dc, timerId);
		if (!model.isEnabled()) {
			throw new BusinessException("Qs.Timer.AlreadyDisabled");
		}
		TimerHome.getDao().setEnabled(dc, timerId, false);
		if (!model.isRunOnce()) {
			reloadTimers(sc);
		}
	}

	@Override
	public void runManually(ServiceContext sc, UUID timerId) {
		// Needs MANAGE privilege. It starts a run regardless of the enabled flag and skips the
		// overlap and cluster checks, and the last and next times are left unchanged.
		Privilege.checkGlobalPrivilege(sc, TimerHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		TimerModel model = TimerHome.getDao().getItem(dc, timerId);
		new Thread(new RoutineRunner(model, "Manual")).start();
	}

	/**
	 * Names its thread Timer-<serial>:<routine> and gives the new thread the default
	 * ServiceContext before delegating to run.
	 */
	private class RoutineRunner implements Runnable {

		private TimerModel timer;
		private String callType;

		public RoutineRunner(TimerModel timer, String callType) {
			this.timer = timer;
			this.callType = callType;
		}

		public void run() {
			try {
				Thread.currentThread().setName(
						"Timer-" + serial.incrementAndGet() + ":" + timer.getRoutine());
				QsLogger.logThreadStart();

				ServiceContext sc = ServiceContext.getDefaultInstance();
				ServiceContext.setThreadInstance(sc);
				TimerServiceImpl.this.run(sc, timer, callType);
			} finally {
				QsLogger.logThreadStop();
			}
		}

	}

	private void run(ServiceContext sc, TimerModel timer, String callType) {
		DaoContext dc = sc.getDaoContext();
		logger.debug("[timer executing] name={}", timer.getName());

		UUID timerId = timer.getId();
		// This node is recorded as the last executor before the run starts, and runIfNeeded on
		// other nodes reads that to choose whom to ask.
		TimerHome.getDao()
				.setLastExecuteClusterNode(dc, timerId, Cluster.getCurrentNodeName());
		UUID logId = TimerLogHome.getDao().logStart(dc, timerId, callType);
		timerLogMap.put(timerId, logId);
		try {
			String type = timer.getType();

			// With empty arguments the class's no-argument constructor is used. Otherwise the text
			// is parsed as a JSON object and passed to a constructor taking JSONObject. A failed
			// parse or cast is caught below and logged as a failure.
			if ("JavaClass".equals(type)) {
				Class<?> cls = ReflectUtil.getClass(timer.getRoutine());
				String argsText = timer.getArguments();
				if (StringUtil.isEmpty(argsText)) {
					TimerRoutine routine = (TimerRoutine) ReflectUtil.newInstance(cls);
					routine.execute();
				} else {
					JSONObject args = (JSONObject) JsonUtil.parse(argsText);
					Class<?>[] parameterTypes = new Class[] { JSONObject.class };
					TimerRoutine routine = (TimerRoutine) ReflectUtil.newInstance(cls,
							parameterTypes, args);
					routine.execute();
				}
			} else if ("Sql".equals(type)) {
				executeSql(sc, timer.getRoutine());
			} else if ("SqlFile".equals(type)) {
				// The routine of an SqlFile timer is a path relative to the configured SQL
				// directory.
				String filePath = FileUtil.joinPath(Configuration.getSqlDirectory(),
						timer.getRoutine());
				executeSql(sc, FileUtil.readTextFile(filePath));
			} else {
				throw new RuntimeException("Invalid timer type: " + type);
			}

			logger.debug("[timer executed] name={}", timer.getName());
			TimerLogHome.getDao().logSuccess(dc, logId);
		} catch (Throwable e) {
			logger.error("[timer failed] name=" + timer.getName(), e);
			TimerLogHome.getDao().logFail(dc, logId, e);
		} finally {
			// The entry is removed only if it still holds this run's log ID, since a later
			// overlapping or manual run may have replaced it.
			if (logId.equals(timerLogMap.get(timerId))) {
				timerLogMap.remove(timerId);
			}
		}
	}

	/**
	 * Splits the text into statements and runs them in order. Each statement goes through SqlPair
	 * for its SQL and data source, and its placeholders become bound parameters. An exception
	 * stops the remaining statements and run records the failure.
	 */
	private void executeSql(ServiceContext sc, String statements) {
		DaoContext dc = sc.getDaoContext();
		PlaceHolderContext context = new PlaceHolderContext(sc);
		for (String sql : SqlUtil.splitStatements(statements)) {
			SqlPair pair = new SqlPair(sql);
			ParamSql ps = PlaceHolderUtil.replaceForSql(pair.getSql(), context);
			MiscHome.getDao().execute(dc, pair.getDataSource(), ps.getSql(),
					ps.getParameterArray());
		}
	}

	/**
	 * Answers the remote query from runIfNeeded on other nodes. It is true while a run started on
	 * this node is in progress.
	 */
	@Override
	public boolean isRunningOnThisClusterNode(ServiceContext sc, UUID timerId) {
		return timerLogMap.containsKey(timerId);
	}

}
