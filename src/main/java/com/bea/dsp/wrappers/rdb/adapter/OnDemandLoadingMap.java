package com.bea.dsp.wrappers.rdb.adapter;

import java.util.concurrent.ConcurrentHashMap;

import weblogic.xml.query.exceptions.XQueryException;

final class OnDemandLoadingMap<K, V> {
  interface ObjectFactory<K, V> {
    Class<V> getObjectClass();
    V createObject(K key, Object objectParameter) throws XQueryException;
  }

  private final ObjectFactory<K, V> m_objectFactory;
  private final Class<V> m_objectClass;
  /**
   * Values are either an OnDemandRef placeholder while creation is pending, or the created object
   * itself.
   */
  private final ConcurrentHashMap<K, Object> m_map;

  OnDemandLoadingMap(ObjectFactory<K, V> objectFactory) {
    m_objectFactory = objectFactory;
    m_objectClass = objectFactory.getObjectClass();
    m_map = new ConcurrentHashMap<K, Object>();
  }

  V get(K key) throws XQueryException {
    return get(key, null);
  }

  @SuppressWarnings("unchecked")
  V get(K key, Object objectParameter) throws XQueryException {
    Object refOrObj = m_map.get(key);

    if (refOrObj == null) {
      // Object or ref. not created yet, create now
      OnDemandRef<K, V> ref = new OnDemandRef<K, V>(key, m_objectFactory, objectParameter);
      // putIfAbsent lets exactly one thread install the placeholder; racing threads receive it and
      // block in its synchronized get until creation ends.
      Object existingRefOrObj = m_map.putIfAbsent(key, ref);
      if (existingRefOrObj == null) {
        // The new ref got stored atomically
        try {
          // Create the object
          V object = ref.get();
          // Store the object in the map replacing the ref. It is ok to use put here since
          // we have already notified other threads by putIfAbsent. They will get this object
          // the next time they ask.
          m_map.put(key, object);
          return object;
        }
        catch (XQueryException e) {
          // Dropping the key makes a later call retry instead of caching the failure.
          m_map.remove(key); // purge failure from the map
          throw e;
        }
      }
      refOrObj = existingRefOrObj;
    }

    Object obj = refOrObj.getClass() == OnDemandRef.class ? ((OnDemandRef)refOrObj).get() : refOrObj;
    return m_objectClass.cast(obj);
  }

  private static final class OnDemandRef<K, V> {
    private final K m_key;
    private final ObjectFactory<K, V> m_objectFactory;
    private final Object m_parameter;
    private V m_object;

    private OnDemandRef(K key, ObjectFactory<K, V> objectFactory, Object parameter) {
      m_key = key;
      m_objectFactory = objectFactory;
      m_parameter = parameter;
    }

    /**
     * Synchronized so callers sharing this placeholder never run the factory concurrently; after a
     * failure m_object stays null and the next caller retries.
     */
    synchronized V get() throws XQueryException {
      if (m_object == null) {
        m_object = m_objectFactory.createObject(m_key, m_parameter);
        assert m_object != null;
      }
      return m_object;
    }
  }
}
