/*
 * Checks that Injector returns one shared instance per class, fills @Inject fields and calls
 * @Inject methods, builds a new object for each named injection, and resolves the cycle between
 * Impl and Other.
 */
package app.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import de.ixvirex.rpdb.shared.inject.Inject;

class InjectorTest {

    interface Service {
    }

    static class Impl implements Service {
        @Inject
        Other other;
        @Inject(name = "Named")
        AppLogger logger;
    }

    static class Other {
        @Inject
        Service service;
        @Inject(name = "Named")
        AppLogger logger;
        int ready;

        @Inject
        void ready() {
            ++this.ready;
        }
    }

    @Test
    void sharesSingletonsBuildsNamedObjectsAndResolvesCycles() {
        final Injector injector = new Injector(new AppLogger("Test"));
        injector.register(Service.class, Impl.class);
        // Asking for the interface gives the registered Impl, and asking for Impl gives back that
        // same object. Other's Service field points back to it, which closes the cycle.
        final Impl impl = (Impl) injector.get(Service.class, null, true);
        assertSame(impl, injector.get(Impl.class, null, true));
        assertSame(impl, impl.other.service);
        // ready is 1, so the @Inject method ran once even though Other is reached through the
        // cycle.
        assertEquals(1, impl.other.ready);
        assertNotNull(impl.logger);
        assertNotSame(impl.logger, impl.other.logger);
    }
}
