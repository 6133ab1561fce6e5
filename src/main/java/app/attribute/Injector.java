package app.attribute;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import de.ixvirex.rpdb.shared.inject.Inject;

/**
 * Builds the objects of the app and fills their {@link Inject} fields and methods.
 */
public class Injector {

    /**
     * The logger of the injector
     */
    private final AppLogger logger;

    /**
     * The binding of a type: an instance or a class
     */
    private final Map<Class<?>, Object> bindings = new HashMap<>();

    /**
     * The singletons by their class
     */
    private final Map<Class<?>, Object> singletons = new HashMap<>();

    /**
     * @param logger The logger of the injector
     */
    public Injector(final AppLogger logger) {
        this.logger = logger;
    }

    /**
     * Binds a type to an instance
     *
     * @param type     The type
     * @param instance The instance given for it
     */
    public <T> void register(final Class<T> type, final T instance) {
        this.bindings.put(type, instance);
    }

    /**
     * Binds a type to a class
     *
     * @param type           The type
     * @param implementation The class built for it
     */
    public <T> void register(final Class<T> type, final Class<? extends T> implementation) {
        this.bindings.put(type, implementation);
    }

    /**
     * Returns an object of a type
     *
     * @param type      The type
     * @param args      The constructor arguments or null for none
     * @param singleton true, to share one object per class
     * @return The object
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(final Class<T> type, final Object[] args, final boolean singleton) {
        Object bound = type;
        // Follows bindings until it reaches an instance, an unbound class or a class bound to
        // itself. For example, A bound to B and B bound to an instance yields the instance.
        // Bindings must not form a cycle over two or more classes, or this loop does not end.
        while (bound instanceof Class && this.bindings.containsKey(bound) && this.bindings.get(bound) != bound)
            bound = this.bindings.get(bound);
        // An instance binding is returned as it is: it is never built, cached or injected.
        if (!(bound instanceof Class))
            return (T) bound;
        final Class<?> resolved = (Class<?>) bound;
        // Singletons are cached by the resolved class, so two types bound to one class share one
        // object. For a cached one, args are ignored.
        if (singleton && this.singletons.containsKey(resolved))
            return (T) this.singletons.get(resolved);
        try {
            final Object object = construct(resolved, args == null ? new Object[0] : args);
            // Cached before inject, so a field that refers back to this class gets this same
            // object instead of recursing.
            if (singleton)
                this.singletons.put(resolved, object);
            inject(object);
            return (T) object;
        } catch (ReflectiveOperationException e) {
            this.logger.log("e", "Cannot create {0}", resolved.getName());
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds an object with the constructor that takes the arguments
     */
    private Object construct(final Class<?> type, final Object[] args) throws ReflectiveOperationException {
        // Takes the first declared constructor whose parameter count matches and whose parameters
        // accept every argument. A null argument fits any type, and a boxed argument never fits a
        // primitive parameter. The order of getDeclaredConstructors is unspecified, so when
        // several constructors fit, either may be used.
        for (final Constructor<?> constructor : type.getDeclaredConstructors()) {
            final Class<?>[] parameters = constructor.getParameterTypes();
            boolean matches = parameters.length == args.length;
            for (int i = 0; matches && i < args.length; ++i)
                matches = args[i] == null || parameters[i].isInstance(args[i]);
            if (matches) {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(type.getName() + " has no constructor for " + args.length + " arguments");
    }

    /**
     * Fills the fields and then calls the methods marked with {@link Inject}
     */
    private void inject(final Object object) throws ReflectiveOperationException {
        // Walks up through every superclass, so inherited @Inject fields are filled too.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
            for (final Field field : type.getDeclaredFields()) {
                final Inject inject = field.getAnnotation(Inject.class);
                if (inject == null)
                    continue;
                field.setAccessible(true);
                // An empty name gives the shared singleton of the field type. A name builds a new
                // object with the name as its only argument, e.g. a logger named GlobalController.
                field.set(object, inject.name().isEmpty() ? get(field.getType(), null, true)
                        : get(field.getType(), new Object[] { inject.name() }, false));
            }
        // Methods run only after all fields are filled, subclass first. A method name that was
        // already called is skipped, so an overridden method runs once.
        final Set<String> called = new HashSet<>();
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass())
            for (final Method method : type.getDeclaredMethods())
                if (method.isAnnotationPresent(Inject.class) && method.getParameterCount() == 0
                        && called.add(method.getName())) {
                    method.setAccessible(true);
                    method.invoke(object);
                }
    }
}
