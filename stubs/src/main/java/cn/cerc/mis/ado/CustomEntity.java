package cn.cerc.mis.ado;

/**
 * Stand-in for the cn.cerc framework: the base of the entities. An entity read through EntityOne
 * or EntityMany remembers where it came from, so post() writes its changes back.
 */
public abstract class CustomEntity {
    private transient EntityHome<?> home;

    void bind(EntityHome<?> home) {
        this.home = home;
    }

    public void post() {
        if (home == null)
            throw new IllegalStateException(getClass().getSimpleName() + " is not read from a table");
        home.saveEntity(this);
    }
}
