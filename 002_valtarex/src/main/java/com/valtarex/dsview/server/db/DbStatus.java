/*
 * Tracks open JDBC connections by wrapping each one in a dynamic proxy and keeping a shared map
 * from the raw connection to a text label. The proxy drops the map entry when close is called.
 * When debugging is on, it rewrites the label on each setAutoCommit call with the calling thread
 * and, at level 2, the first outside calling class. getConnectionIds copies the map and uses
 * reflection on the driver objects to report connections that have a transaction.
 * closeAllConnections empties the map and closes every tracked connection, while a ResourceMonitor
 * cleanup task removes and closes one connection.
 */
package com.valtarex.dsview.server.db;

import com.valtarex.dsview.server.util.ResourceMonitor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;


public class DbStatus {

   /**
    * The single instance that owns the map; the static methods reach all state through it.
    */
   private static final DbStatus m_instance = new DbStatus();

   /**
    * Read once from the system property DbUtil.DEBUG; above 1, getConnectionIds also lists
    * connections whose transaction id is -1.
    */
   private static final int m_nDebugLevel = Integer.getInteger("DbUtil.DEBUG", 0);

   /**
    * Keys are the raw connections, not the proxies. Every read and write locks on this map.
    */
   private Map m_connections = new HashMap();

   /**
    * Looked up once in the constructor, then compared by invoke against every proxied call.
    */
   private Method METHOD_CONNECTION_CLOSE;

   private Method METHOD_CONNECTION_AUTOCOMMIT;

   private DbStatus() {
      try {
         METHOD_CONNECTION_CLOSE = Connection.class.getMethod("close", null);
         METHOD_CONNECTION_AUTOCOMMIT = Connection.class.getMethod("setAutoCommit",
               new Class[]
               {Boolean.TYPE});
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }

   static void closeAllConnections() {
      List connections;
      // Copies and clears under the lock, then closes outside it so slow close calls do not hold
      // the lock; each failure is ignored so the rest still close.
      synchronized(m_instance.m_connections) {
         connections = new ArrayList(m_instance.m_connections.keySet());
         m_instance.m_connections.clear();
      }

      Iterator iter = connections.iterator();
      while (iter.hasNext()) {
         Connection conn = (Connection) iter.next();
         try {
            conn.close();
         }
         catch(Exception e) {
         }
      }
   }
   
   public static List getConnectionIds() {
      ArrayList ret = new ArrayList();

      Map connections;
      synchronized(m_instance.m_connections) {
         // A snapshot, so the reflective calls below run without the lock.
         connections = new HashMap(m_instance.m_connections);
      }

      Iterator iter = connections.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry me = (Map.Entry) iter.next();
         String szName = (String) me.getValue();
         try {
            // Reaches the driver's physical connection and its transaction id by reflection; if
            // any method is missing or throws, control moves to the catch.
            Class clazz = me.getKey().getClass();
            Method meth = clazz.getMethod("getPhysicalConnection", null);
            Object temp = meth.invoke(me.getKey(), null);
            clazz = temp.getClass();
            meth = clazz.getMethod("getCurrentTransactionId", null);
            Object nTransId = meth.invoke(temp, null);
            boolean bTrans = false;
            // Example: id 42 gives the label suffix " | Transaction Id: 42" and the entry is
            // listed; id -1 at debug level 0 leaves bTrans false and the entry is dropped.
            if (m_nDebugLevel > 1 || !nTransId.equals(new Integer(-1))) {
               szName += " | Transaction Id: " + nTransId;
               bTrans = true;
            }

            meth = clazz.getMethod("getApiConnection", null);
            temp = meth.invoke(temp, null);
            clazz = temp.getClass();
            meth = clazz.getMethod("k", null);
            temp = meth.invoke(temp, null);
            clazz = temp.getClass();
            meth = clazz.getMethod("o", null);
            nTransId = meth.invoke(temp, null);
            if (!nTransId.equals(new Integer(0))) {
               szName = "Session Id: " + nTransId + " | " + szName;
            }

            // A session-id prefix alone does not list an entry; only a transaction qualifies it.
            if (bTrans) {
               ret.add(szName);
            }
         }
         catch(Exception e) {
            // Any reflection failure still lists the connection, whatever its transaction state.
            ret.add(szName + " | ERROR GETTING TRANSACTION INFO");
         }
      }

      Collections.sort(ret);
      return ret;
   }

   /**
    * Callers must use the returned proxy; the handler's constructor does the registration.
    */
   static Connection trackConnection(Connection conn, int nDebug) {
      return m_instance.wrapConnection(conn, nDebug);
   }

   private Connection wrapConnection(Connection conn, int nDebug) {
      return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]
            {Connection.class}, new ConnectionInvocationHandler(conn, nDebug));
   }

   private class ConnectionInvocationHandler implements InvocationHandler {
      private final Connection m_conn;

      private final int m_nDebug;

      private ConnectionInvocationHandler(Connection conn, int nDebug) {
         m_nDebug = nDebug;
         m_conn = conn;
         synchronized(m_connections) {
            m_connections.put(m_conn, "DEBUG NOT ENABLED");
         }
         // The cleanup holds the raw connection, not the handler, so it can remove and close that
         // connection on its own.
         ResourceMonitor.registerResource(this, new ConnectionCleanup(m_conn));
      }

      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
         // The entry is removed before forwarding, so it goes even if the driver's close then
         // throws.
         if (method.equals(METHOD_CONNECTION_CLOSE)) {
            synchronized(m_connections) {
               m_connections.remove(m_conn);
            }
         }
         else

         if (m_nDebug > 0 && method.equals(METHOD_CONNECTION_AUTOCOMMIT)) {
            String szName = "Thread: " + Thread.currentThread().getName();
            if (m_nDebug > 1) {
               int nLevel = 0;
               String szClass = "UNKNOWN";
               // Declaring classes run from the innermost frame outward. The loop skips classes
               // from this package, names starting with "sun." or "$", and keeps the first other
               // class, or "UNKNOWN" if none is left.
               java.util.List<Class<?>> callers = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                  .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass).collect(java.util.stream.Collectors.toList()));
               Class clazz = callers.get(nLevel++);
               while (clazz != null) {
                  String tmp = clazz.getName();
                  if (!tmp.startsWith("com.valtarex.dsview.server.db.") && !tmp.startsWith("sun.") && !tmp.startsWith("$")) {
                     szClass = tmp;
                     break;
                  }
                  clazz = (nLevel < callers.size()) ? callers.get(nLevel++) : null;
               }
               szName += " | Class: " + szClass;
            } else {
               szName += " | Class: LEVEL 2 DEBUG NOT ENABLED";
            }

            synchronized(m_connections) {
               // Each setAutoCommit call overwrites the label, so it shows the latest caller.
               m_connections.put(m_conn, szName);
            }
         }
         
         try {
            return method.invoke(m_conn, args);
         }
         catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the caller gets the driver's own exception.
            throw e.getTargetException();
         }
         catch (Exception e) {
            throw e;
         }
      }
   }

   private static class ConnectionCleanup implements Runnable {
      private Connection m_conn;
      
      public ConnectionCleanup(Connection conn) {
         m_conn = conn;
      }

      public void run() {
         synchronized(m_instance.m_connections) {
            m_instance.m_connections.remove(m_conn);
         }
         try {
            m_conn.close();
         }
         catch(Exception e) {
         }
      }
      
   }
}
