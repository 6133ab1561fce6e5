package de.ixvirex.rpdb.shared.models;

import java.util.List;

import app.attribute.B;
import app.attribute.bW;
import app.attribute.bY;
import app.attribute.bZ;
import app.attribute.dv;
import app.attribute.iB;
import app.attribute.iy;
import app.attribute.iz;
import app.attribute.k;

/**
 * A named group of attribute ids with a sort position.
 */
public class Profile {

    private long id;
    private String name;
    private int sortOrder;
    private List<Long> attributes;

    public Profile() {
    }

    public Profile(long id, String name, int sortOrder, List<Long> attributes) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.attributes = attributes;
    }

    /**
     * id and sortOrder are primitives and always written; name and attributes are written even
     * when null.
     */
    public final void writeTo(k conversionHandler, bZ writer, iB ioBiConsumer) {
        try {
            writer.c();
            ioBiConsumer.a(writer, 6);
            Long boxedId = Long.valueOf(this.id);
            iy.a(conversionHandler, long.class, boxedId).a(writer, boxedId);
            if ((Object) this != this.name) {
                ioBiConsumer.a(writer, 15);
                writer.b(this.name);
            }
            ioBiConsumer.a(writer, 37);
            writer.a(Integer.valueOf(this.sortOrder));
            if (this != this.attributes) {
                ioBiConsumer.a(writer, 48);
                iy.a(conversionHandler, new dv(), this.attributes).a(writer, this.attributes);
            }
            writer.d();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void readFrom(k conversionHandler, bW reader, iz fieldIndexReader) {
        try {
            reader.c();
            while (reader.e()) {
                switch (fieldIndexReader.a(reader)) {
                    // A null id keeps the previous value, since the primitive field cannot hold
                    // null.
                    case 6: {
                        boolean notNull = reader.f() != bY.NULL;
                        if (notNull) {
                            this.id = conversionHandler.a(Long.class).a(reader);
                            continue;
                        }
                        reader.k();
                        continue;
                    }
                    case 15: {
                        boolean notNull = reader.f() != bY.NULL;
                        if (notNull) {
                            if (reader.f() == bY.BOOLEAN) {
                                this.name = Boolean.toString(reader.j());
                                continue;
                            }
                            this.name = reader.i();
                            continue;
                        }
                        this.name = null;
                        reader.k();
                        continue;
                    }
                    // A number that does not fit an int is rethrown wrapped; a null leaves
                    // sortOrder unchanged.
                    case 37: {
                        boolean notNull = reader.f() != bY.NULL;
                        if (notNull) {
                            try {
                                this.sortOrder = reader.n();
                            } catch (NumberFormatException e) {
                                throw new B(e);
                            }
                            continue;
                        }
                        reader.k();
                        continue;
                    }
                    case 48: {
                        boolean notNull = reader.f() != bY.NULL;
                        if (notNull) {
                            this.attributes = conversionHandler.a(new dv()).a(reader);
                            continue;
                        }
                        this.attributes = null;
                        reader.k();
                        continue;
                    }
                }
                reader.o();
            }
            reader.d();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions of the JSON streams without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
