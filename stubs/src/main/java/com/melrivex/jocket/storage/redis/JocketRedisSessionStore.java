package com.melrivex.jocket.storage.redis;

import com.melrivex.jocket.JocketService;
import com.melrivex.jocket.connection.JocketSession;
import com.melrivex.jocket.connection.JocketSessionManager;
import com.melrivex.jocket.storage.JocketSessionStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * the session store of a cluster, in Redis: a hash per session ("jocket:session:ID" with node, user,
 * parameters and the serialized attributes), the set of all ids, a set per user and per node.<br>
 * Each node keeps a heartbeat key alive; the sessions of a node whose heartbeat expired (it stopped
 * without closing them) are removed by the other nodes.<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketRedisSessionStore implements JocketSessionStore {
	private static final Logger logger = LoggerFactory.getLogger(JocketRedisSessionStore.class);
	private static final long HEARTBEAT_SECONDS = 10;
	private static final long HEARTBEAT_TTL_SECONDS = 30;
	private static final String FIELD_NODE = "node";
	private static final String FIELD_USER = "user";
	private static final String FIELD_PARAMETERS = "parameters";
	private static final String FIELD_ATTRIBUTES = "attributes";

	private ScheduledExecutorService heartbeat;

	@Override
	public synchronized void start() {
		if (heartbeat != null) {
			return;
		}
		beat();
		heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "JocketRedisHeartbeat");
			thread.setDaemon(true);
			return thread;
		});
		heartbeat.scheduleWithFixedDelay(this::beat, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
	}

	@Override
	public void add(JocketSession session) {
		try (Jedis jedis = JocketRedisManager.getJedis()) {
			jedis.hset(sessionKey(session.getId()), fields(session));
			jedis.sadd(JocketRedisManager.key("sessions"), session.getId());
			jedis.sadd(nodeKey(session.getNodeId()), session.getId());
			if (session.getUserId() != null) {
				jedis.sadd(userKey(session.getUserId()), session.getId());
			}
		}
	}

	@Override
	public void update(JocketSession session) {
		String key = sessionKey(session.getId());
		try (Jedis jedis = JocketRedisManager.getJedis()) {
			if (!jedis.exists(key)) {
				return;
			}
			String oldUserId = jedis.hget(key, FIELD_USER);
			String userId = session.getUserId();
			if (userId == null) {
				jedis.hdel(key, FIELD_USER);
			}
			jedis.hset(key, fields(session));
			if (oldUserId != null && !oldUserId.equals(userId)) {
				jedis.srem(userKey(oldUserId), session.getId());
			}
			if (userId != null) {
				jedis.sadd(userKey(userId), session.getId());
			}
		}
	}

	@Override
	public void remove(JocketSession session) {
		try (Jedis jedis = JocketRedisManager.getJedis()) {
			String userId = jedis.hget(sessionKey(session.getId()), FIELD_USER);
			removeKeys(jedis, session.getId(), session.getNodeId(), userId != null ? userId : session.getUserId());
		}
	}

	@Override
	public JocketSession get(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		JocketSession local = JocketSessionManager.getLocalSession(sessionId);
		if (local != null) {
			return local;
		}
		try (Jedis jedis = JocketRedisManager.getJedis()) {
			return read(jedis, sessionId);
		}
	}

	@Override
	public List<JocketSession> getUserSessions(String userId) {
		List<JocketSession> list = new ArrayList<>();
		if (userId == null) {
			return list;
		}
		try (Jedis jedis = JocketRedisManager.getJedis()) {
			for (String id : jedis.smembers(userKey(userId))) {
				JocketSession session = JocketSessionManager.getLocalSession(id);
				if (session == null) {
					session = read(jedis, id);
				}
				if (session != null) {
					list.add(session);
				}
			}
		}
		return list;
	}

	@Override
	public List<String> getAllSessionIds() {
		try (Jedis jedis = JocketRedisManager.getJedis()) {
			return new ArrayList<>(jedis.smembers(JocketRedisManager.key("sessions")));
		}
	}

	/**
	 * the session of another node from its hash, or null when it is gone
	 */
	private JocketSession read(Jedis jedis, String sessionId) {
		Map<String, String> hash = jedis.hgetAll(sessionKey(sessionId));
		if (hash == null || hash.isEmpty()) {
			return null;
		}
		Map<String, String> parameters = new HashMap<>();
		String parametersJson = hash.get(FIELD_PARAMETERS);
		if (parametersJson != null) {
			JSONObject json = new JSONObject(parametersJson);
			for (String name : json.keySet()) {
				parameters.put(name, json.getString(name));
			}
		}
		return new JocketSession(sessionId, hash.get(FIELD_NODE), hash.get(FIELD_USER), parameters,
				deserialize(hash.get(FIELD_ATTRIBUTES)));
	}

	private static Map<String, String> fields(JocketSession session) {
		Map<String, String> fields = new HashMap<>();
		fields.put(FIELD_NODE, session.getNodeId());
		if (session.getUserId() != null) {
			fields.put(FIELD_USER, session.getUserId());
		}
		fields.put(FIELD_PARAMETERS, new JSONObject(session.getParameters()).toString());
		fields.put(FIELD_ATTRIBUTES, serialize(session));
		return fields;
	}

	private static void removeKeys(Jedis jedis, String sessionId, String nodeId, String userId) {
		jedis.del(sessionKey(sessionId));
		jedis.srem(JocketRedisManager.key("sessions"), sessionId);
		if (nodeId != null) {
			jedis.srem(nodeKey(nodeId), sessionId);
		}
		if (userId != null) {
			jedis.srem(userKey(userId), sessionId);
		}
	}

	/**
	 * keep this node's heartbeat and remove what nodes whose heartbeat expired left behind
	 */
	private void beat() {
		String self = JocketService.getNodeId();
		try (Jedis jedis = JocketRedisManager.getJedis()) {
			jedis.setex(aliveKey(self), HEARTBEAT_TTL_SECONDS, String.valueOf(System.currentTimeMillis()));
			jedis.sadd(JocketRedisManager.key("nodes"), self);
			for (String node : jedis.smembers(JocketRedisManager.key("nodes"))) {
				if (!node.equals(self) && !jedis.exists(aliveKey(node))) {
					purge(jedis, node);
				}
			}
		} catch (RuntimeException e) {
			logger.warn("Jocket Redis heartbeat failed.", e);
		}
	}

	private void purge(Jedis jedis, String node) {
		logger.info("Jocket node {} is gone, removing its sessions.", node);
		for (String id : jedis.smembers(nodeKey(node))) {
			removeKeys(jedis, id, null, jedis.hget(sessionKey(id), FIELD_USER));
		}
		jedis.del(nodeKey(node), JocketRedisQueue.queueKey(node));
		jedis.srem(JocketRedisManager.key("nodes"), node);
	}

	private static String serialize(JocketSession session) {
		HashMap<String, Serializable> values = new HashMap<>();
		for (Map.Entry<String, Object> entry : session.getAttributes().entrySet()) {
			if (entry.getValue() instanceof Serializable) {
				values.put(entry.getKey(), (Serializable) entry.getValue());
			} else {
				logger.warn("Jocket session attribute {} is not Serializable, not shared.", entry.getKey());
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(values);
		} catch (IOException e) {
			logger.warn("Cannot serialize the attributes of Jocket session {}.", session.getId(), e);
			return "";
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> deserialize(String text) {
		if (text == null || text.isEmpty()) {
			return new HashMap<>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
			return (Map<String, Object>) in.readObject();
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			logger.warn("Cannot read Jocket session attributes.", e);
			return new HashMap<>();
		}
	}

	private static String sessionKey(String sessionId) {
		return JocketRedisManager.key("session", sessionId);
	}

	private static String userKey(String userId) {
		return JocketRedisManager.key("user", userId);
	}

	private static String nodeKey(String nodeId) {
		return JocketRedisManager.key("node", nodeId);
	}

	private static String aliveKey(String nodeId) {
		return JocketRedisManager.key("alive", nodeId);
	}
}
