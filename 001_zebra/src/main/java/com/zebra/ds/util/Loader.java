package com.zebra.ds.util;

/** Loads classes by name through the system class loader and instantiates them.
 */
public class Loader extends ClassLoader{
	/**
	 * Holds the class from the most recent loadClass call, which the constructor makes too.
	 */
	private Class c;
	private Object o = null;
	private String name;

	//Version info for tracking purposes.	
	public static final String version = "$Id: Loader.java,v 1.1.1.1 2006/08/03 15:05:19 devuser Exp $";

	/** Construct a loader to get some named Class object.
	 *
	 * @param classname The full name of the class to load.
	 */
	public Loader(String classname) throws ClassNotFoundException{
		name = classname;
	
		try{
			c = loadClass(name, true);
		}
		catch(ClassNotFoundException e){
			throw e;
		}
	}
	
	/** Get the class object that was loaded.
	 */
	public Class theClass(){
		return c;
	}

	/** Load some named class.
	 *
	 * @param name The full class name to look for.
	 * @param resolve Not used.
	 */
	public Class loadClass(String name, boolean resolve) throws ClassNotFoundException{
		
		try{
			// Resolves through the system class loader only, so classes visible only to other
			// loaders fail with ClassNotFoundException.
			c = findSystemClass(name);
		}
		catch(ClassNotFoundException e){
			throw e;		
		}
		return c;
	}	
	
	/** Create an instance of the loaded class.
	 *
	 * return The new instance object for use, null if it couldn't be instantiated.
	 */
	public Object NewInstance(){

	  try{
		// Needs an accessible no-argument constructor; any failure, including one thrown by the
		// constructor, is turned into a null return.
		o = theClass().newInstance();
	  }
	  catch(InstantiationException e1){
		return null;
	  }
	  catch(IllegalAccessException e2){
		return null;
	  }
	  catch(Exception e3){
		return null;
	  }

	  return o;
	} 
	
	/**
	*	Checks for the existence of the specified class, loads it, and returns an instance
	@param class_name The class name of the class you wish to instantiate.
	@return The instance of the class, null if the class couldn't be instantiated.	
	*/
	public static Object getInstance(String class_name) throws ClassNotFoundException{
		Loader classloader;
	
		try{
			classloader = new Loader(class_name);
		}
		catch(ClassNotFoundException cnfe){
			throw cnfe;
		}
		// classloader is always non-null here, since the constructor either returns or throws.
		if(classloader != null)
			return classloader.NewInstance();
		return null;
	}
}
