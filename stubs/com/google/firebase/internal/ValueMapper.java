// Stand-in for the Firebase SDKs' object mappers (CustomClassMapper): beans to and from plain values, through getters,
// setters and public fields, honouring only the annotation classes the calling library passes in.
package com.google.firebase.internal;

import com.google.firebase.Timestamp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Self-referencing objects recurse until the stack overflows here, where the real mappers stop at
 * a fixed depth with an exception.
 */
public final class ValueMapper {

    private ValueMapper() {
    }

    private static final class Prop {
        Method getter;
        Method setter;
        Field field;
        boolean serverTimestamp;
    }

    /**
     * Plain values: null, String, Boolean, Long, Double, Map, List; with a serverTimestamp annotation (Firestore)
     * also Timestamp (a Date becomes one, as Firestore stores it), and a null property carrying it gets serverTime.
     */
    public static Object serialize(Object o, Class<? extends Annotation> propertyName, Class<? extends Annotation> exclude,
                                   Class<? extends Annotation> serverTimestamp, Object serverTime) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Long || o instanceof Double) {
            return o;
        }
        if (o instanceof Float) {
            return ((Float) o).doubleValue();
        }
        // Any other Number, such as BigDecimal or Short, is cut to a long here; the real mappers
        // reject number types other than int, long, float and double.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (serverTimestamp != null && o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (o instanceof Timestamp) {
            return o;
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                map.put((String) e.getKey(), serialize(e.getValue(), propertyName, exclude, serverTimestamp, serverTime));
            }
            return map;
        }
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) o) {
                list.add(serialize(item, propertyName, exclude, serverTimestamp, serverTime));
            }
            return list;
        }
        // Arrays fall through to here and come out as empty maps, while the real mappers throw for
        // arrays and ask for Lists.
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, Prop> e : properties(o.getClass(), propertyName, exclude, serverTimestamp).entrySet()) {
                Prop p = e.getValue();
                Object value = p.getter != null ? p.getter.invoke(o) : p.field.get(o);
                // The annotation fills a property of any type here; the real mappers throw unless
                // it is on a Date or Timestamp.
                if (value == null && p.serverTimestamp) {
                    value = serverTime;
                }
                map.put(e.getKey(), serialize(value, propertyName, exclude, serverTimestamp, serverTime));
            }
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException("Could not serialize " + o.getClass().getName(), ex);
        }
        return map;
    }

    public static <T> T deserialize(Object plain, Class<T> type, Class<? extends Annotation> propertyName,
                                    Class<? extends Annotation> exclude) {
        return type.cast(convert(plain, type, propertyName, exclude));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object o, Type type, Class<? extends Annotation> pn, Class<? extends Annotation> ex) {
        if (type instanceof WildcardType) {
            type = ((WildcardType) type).getUpperBounds()[0];
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Class<?> raw = (Class<?>) pt.getRawType();
            if (o != null && Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) o) {
                    list.add(convert(item, pt.getActualTypeArguments()[0], pn, ex));
                }
                return list;
            }
            if (o != null && Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, ?> e : ((Map<String, ?>) o).entrySet()) {
                    map.put(e.getKey(), convert(e.getValue(), pt.getActualTypeArguments()[1], pn, ex));
                }
                return map;
            }
            type = raw;
        }
        if (!(type instanceof Class) || o == null || type == Object.class) {
            return o;
        }
        Class<?> c = (Class<?>) type;
        if (c == String.class || c == Boolean.class || c == boolean.class || List.class.isAssignableFrom(c)
                || Map.class.isAssignableFrom(c)) {
            return o;
        }
        if (o instanceof Number) {
            Number n = (Number) o;
            // A long beyond the int range wraps silently into an int here; the real mappers throw
            // for it.
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
        }
        if (c == Date.class && o instanceof Timestamp) {
            return ((Timestamp) o).toDate();
        }
        if (c == Timestamp.class && o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (c.isInstance(o) && !(o instanceof Map)) {
            return o;
        }
        if (c.isEnum() && o instanceof String) {
            return Enum.valueOf((Class<Enum>) c, (String) o);
        }
        if (!(o instanceof Map)) {
            throw new RuntimeException("Can't convert object of type " + o.getClass().getName() + " to type " + c.getName());
        }
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            Map<String, Prop> props = properties(c, pn, ex, null);
            for (Map.Entry<String, ?> e : ((Map<String, ?>) o).entrySet()) {
                // Keys with no property are skipped silently; the real mappers log a warning for
                // them unless the class carries IgnoreExtraProperties.
                Prop p = props.get(e.getKey());
                if (p == null || (p.setter == null && p.field == null)) {
                    continue;
                }
                Type target = p.setter != null ? p.setter.getGenericParameterTypes()[0] : p.field.getGenericType();
                Object value = convert(e.getValue(), target, pn, ex);
                if (value == null && target instanceof Class && ((Class<?>) target).isPrimitive()) {
                    continue;
                }
                if (p.setter != null) {
                    p.setter.invoke(bean, value);
                } else {
                    p.field.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize to " + c.getName(), e);
        }
    }

    // Public getters (getX/isX) and public fields make the properties; setters and non-public fields of the class
    // and its superclasses are then used for the properties found, as the real mappers do. A device hides the
    // platform's non-SDK members (Parcelable.getStability) from an app's reflection: platform interfaces add none.
    private static Map<String, Prop> properties(Class<?> c, Class<? extends Annotation> pn, Class<? extends Annotation> ex,
                                                Class<? extends Annotation> st) {
        Map<String, Prop> props = new LinkedHashMap<>();
        for (Method m : c.getMethods()) {
            String name = m.getName();
            boolean prefixed = (name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2);
            if (prefixed && m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())
                    && !(m.getDeclaringClass().isInterface() && m.getDeclaringClass().getName().startsWith("android."))
                    && m.getReturnType() != void.class && m.getParameterTypes().length == 0 && !m.isAnnotationPresent(ex)) {
                // Two getters whose names map to one property, such as getUrl and getURL, are
                // merged here with one winning; the real mappers throw for such a conflict.
                Prop p = props.computeIfAbsent(name(m, m.getName(), pn), k -> new Prop());
                p.getter = m;
                p.serverTimestamp |= st != null && m.isAnnotationPresent(st);
            }
        }
        for (Field f : c.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isAnnotationPresent(ex)) {
                Prop p = props.computeIfAbsent(name(f, null, pn), k -> new Prop());
                p.field = f;
                p.serverTimestamp |= st != null && f.isAnnotationPresent(st);
            }
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().startsWith("set") && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() == void.class
                        && m.getParameterTypes().length == 1 && !m.isAnnotationPresent(ex)) {
                    Prop p = props.get(name(m, m.getName(), pn));
                    if (p != null && p.setter == null) {
                        m.setAccessible(true);
                        p.setter = m;
                    }
                }
            }
            for (Field f : k.getDeclaredFields()) {
                Prop p = props.get(name(f, null, pn));
                if (p != null && p.field == null && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    p.field = f;
                    p.serverTimestamp |= st != null && f.isAnnotationPresent(st);
                }
            }
        }
        return props;
    }

    // The library's @PropertyName value, else the field's name, else the accessor's name without get/is/set and with
    // its leading capitals lowered (getURL -> url, getOrderID -> orderID).
    private static String name(java.lang.reflect.AnnotatedElement e, String methodName, Class<? extends Annotation> pn) {
        Annotation a = e.getAnnotation(pn);
        if (a != null) {
            try {
                return (String) pn.getMethod("value").invoke(a);
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException(ex);
            }
        }
        if (methodName == null) {
            return ((Field) e).getName();
        }
        char[] chars = methodName.substring(methodName.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
