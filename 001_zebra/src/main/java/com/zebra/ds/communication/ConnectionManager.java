package com.zebra.ds.communication;

import com.zebra.ds.util.Loader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class keeps track of connections for each type of connection.  It uses
 * the full connecting string to see if any existing connections exist.  If one
 * exists, it returns that connection and increments the reference count of them,
 * so that we do not try and close the connection until all references to it have
 * been notified of the close.
 */
public class ConnectionManager {
     static final Logger log = LoggerFactory.getLogger(ConnectionManager.class);
     /**
      * Keyed by the full connection string; a shared static map with no synchronization.
      */
     static Map<String,ConnectionServiceData> connections = new HashMap<String,ConnectionServiceData>();
     /**
      * One shared service plus the number of callers holding it.
      */
     public static class ConnectionServiceData{
         ConnectionService service;
         int references;
     }
     /**
      * Looks for existing connection using device to see if one exists.
      * If one does exist, it is returned after the reference count is incremented.
      * If one does not, a new instance of className is created.  open is called and then
      * it is returned.
      * @param className - the full classname of the class to instantiate if no previous
      *                connections exist.
      * @param device - The full connection string ex: tcp:203.0.113.22
      * @return A valid connection associated with that device
      * @throws Exception On IO error
      * @throws ClassNotFoundException If the class referenced in className cannot be loaded
      */
      public static ConnectionService getInstance(String className, String device) throws ClassNotFoundException, Exception
     {
          //check if existing connection exists
          //if not create new connection.
          if(connections.containsKey(device))
          {
              log.debug("Existing connection " + device + " requested...");
              ConnectionServiceData data = connections.get(device);
              data.references++;
              log.debug(data.references + " references currently exist!");
              return data.service;
          }
          //Create a new Instance of this class
          else
          {
              Loader classloader;
              try {
                  classloader = new Loader(className);
              } catch( ClassNotFoundException e){
                  throw e;
              }
              if(classloader!=null)
              {
                  log.debug("New connection being created for " + device);
                  ConnectionService serv = (ConnectionService)classloader.NewInstance();
                  // If open throws, nothing is stored, so the next request tries a fresh instance.
                  serv.open(device);
                  ConnectionServiceData servData = new ConnectionServiceData();
                  servData.service = serv;
                  servData.references++;
                  connections.put(device, servData);
                  return serv;
              }
          }
          // Reached only if the loader is null after construction.
          return null;
     }
     /**
      * Close
      * @param service - The ConnectionService to notify the manager that close was 
      *                  called. A reference count ensures that connections aren't
      *                  closed prematurely.
      * @throws IOException On error
      */
     public static void close(ConnectionService service) throws IOException
     {
         for(Map.Entry<String, ConnectionServiceData> entry : connections.entrySet() )
         {
             // Matches by identity, so only the exact instance from getInstance is found.
             if(entry.getValue().service == service)
             {
                 log.debug("Close requested on device " + entry.getKey());
                 ConnectionServiceData servData = entry.getValue();
                 servData.references--;
                 log.debug(servData.references + " references still exist for device");
                 // The service is closed and removed only when the last reference goes; earlier
                 // calls just decrement.
                 if(servData.references <= 0)
                 {
                     log.debug("Closing connection for device " + entry.getKey() + ", no more references exist!");
                     servData.service.close();
                     // Returning right after removal avoids continuing iteration over the map just
                     // modified.
                     connections.remove(entry.getKey());
                     return;
                 }
             }
         }
     }
    
}
