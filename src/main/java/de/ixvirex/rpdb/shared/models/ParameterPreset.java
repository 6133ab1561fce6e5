package de.ixvirex.rpdb.shared.models;

import app.attribute.bW;
import app.attribute.bY;
import app.attribute.bZ;
import app.attribute.iB;
import app.attribute.iz;

/**
 * A named value for a parameter; nameShort is an optional short label.
 */
public class ParameterPreset {

    public String name;
    private String nameShort;

    public String value;

    /**
     * The label column, name plus " (nameShort)" when that is not blank, is padded to 20
     * characters so values line up; a longer label pushes the value right.
     */
    public final String format(String append) {
        return append + String.format("%-20s", name + (this.nameShort != null && !this.nameShort.isBlank() ? " (" + this.nameShort + ")" : "") + ":") + "\t " + this.value;
    }

    public ParameterPreset() {
    }

    public ParameterPreset(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final ParameterPreset copy() {
        ParameterPreset preset = new ParameterPreset();
        preset.name = this.name;
        preset.nameShort = this.nameShort;
        preset.value = this.value;
        return preset;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    /**
     * Writes name, nameShort and value under indexes 15, 8 and 38, including null values.
     */
    public final void writeTo(bZ writer, iB ioBiConsumer) {
        try {
            writer.c();
            if ((Object) this != this.name) {
                ioBiConsumer.a(writer, 15);
                writer.b(this.name);
            }
            if ((Object) this != this.nameShort) {
                ioBiConsumer.a(writer, 8);
                writer.b(this.nameShort);
            }
            if ((Object) this != this.value) {
                ioBiConsumer.a(writer, 38);
                writer.b(this.value);
            }
            writer.d();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unknown field indexes are skipped. A boolean token is stored as "true" or "false", so a
     * preset read from such input keeps working as text.
     */
    public final void readFrom(bW reader, iz fieldIndexReader) {
        try {
            reader.c();
            while (reader.e()) {
                switch (fieldIndexReader.a(reader)) {
                    case 8: {
                        boolean notNull = reader.f() != bY.NULL;
                        if (notNull) {
                            if (reader.f() == bY.BOOLEAN) {
                                this.nameShort = Boolean.toString(reader.j());
                                continue;
                            }
                            this.nameShort = reader.i();
                            continue;
                        }
                        this.nameShort = null;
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
                    case 38: {
                        boolean notNull = reader.f() != bY.NULL;
                        if (notNull) {
                            if (reader.f() == bY.BOOLEAN) {
                                this.value = Boolean.toString(reader.j());
                                continue;
                            }
                            this.value = reader.i();
                            continue;
                        }
                        this.value = null;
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
