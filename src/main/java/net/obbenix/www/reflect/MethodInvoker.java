package net.obbenix.www.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a method by reflection, including private or inherited ones, and turns every lookup or
 * access failure into InvocationTargetException.
 */
public class MethodInvoker {

    /**
     * Looks up the declared method with the given name and parameter types in the class hierarchy of the
     * target object and invokes it on the target with the provided arguments, making it accessible for the call.
     *
     * @param target the object the method is invoked on
     * @param methodName name of the method to be invoked
     * @param parameterTypes parameter types of the method to be invoked
     * @param args arguments the method will be invoked with
     * @return the result
     */
    public static <T> T invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) throws InvocationTargetException {
        boolean modifyAccessibility = false;
        Method method = null;

        Exception lastException = null;
        // A null target throws NullPointerException here, before any lookup.
        Class<?> type = target.getClass();
        // getDeclaredMethod sees only methods declared on that exact class, so the loop climbs
        // superclasses; the first match wins, so a subclass declaration hides the superclass one.
        while (type != null) {
            try {
                method = type.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                // Only the last failure is kept, which is the one from the topmost class when no
                // class declares the method.
                lastException = e;
            }
            if (method != null)break;
            type = type.getSuperclass();
        }

        if(method == null){
            // Not finding the method is reported with the same exception type as one thrown by the
            // method itself.
            throw new InvocationTargetException(lastException);
        }

        try {
            if (!method.isAccessible()) {
                method.setAccessible(true);
                modifyAccessibility = true;
            }
            return (T) method.invoke(target, args);
        } catch (IllegalArgumentException e) {
            throw new InvocationTargetException(e);
        } catch (IllegalAccessException e) {
            throw new InvocationTargetException(e);
        } finally {
            // Access is reset only when this call turned it on.
            if (modifyAccessibility && method.isAccessible()) {
                method.setAccessible(false);
            }
        }
    }
}
