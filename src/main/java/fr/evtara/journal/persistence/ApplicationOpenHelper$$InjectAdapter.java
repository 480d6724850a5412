/*
 * Builds and injects ApplicationOpenHelper for Dagger. attach resolves bindings for the Context,
 * the UpgradeHelper and the members of the ORMLite base class. getDependencies reports the Context
 * as needed for construction and the other two as needed for member injection. get constructs the
 * helper with the context, then injectMembers sets _upgradeHelper and runs the base class's member
 * injection. attach must run first, because every binding field is null until then.
 */
package fr.evtara.journal.persistence;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a single, injectable constructor.
 */
public final class ApplicationOpenHelper$$InjectAdapter extends Binding<ApplicationOpenHelper> implements MembersInjector<ApplicationOpenHelper>, Provider<ApplicationOpenHelper> {
    private Binding<Context> _context;
    private Binding<UpgradeHelper> _upgradeHelper;
    private Binding<OrmLiteSqliteOpenHelper> supertype;

    public ApplicationOpenHelper$$InjectAdapter() {
        // The plain class name is the provider key and the "members/" key is for member injection;
        // the true flag matches the class's @Singleton.
        super("fr.evtara.journal.persistence.ApplicationOpenHelper", "members/fr.evtara.journal.persistence.ApplicationOpenHelper", true, ApplicationOpenHelper.class);
    }

    @Override
    public void attach(Linker linker) {
        _context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationOpenHelper.class);
        _upgradeHelper = (Binding<UpgradeHelper>) linker.requestBinding("fr.evtara.journal.persistence.UpgradeHelper", ApplicationOpenHelper.class);
        // Requesting the base class's members binding fills any @Inject fields that the class
        // inherits.
        supertype = (Binding<OrmLiteSqliteOpenHelper>) linker.requestBinding("members/com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper", ApplicationOpenHelper.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(_context);
        injectMembersBindings.add(_upgradeHelper);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ApplicationOpenHelper get() {
        ApplicationOpenHelper result = new ApplicationOpenHelper(_context.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ApplicationOpenHelper object) {
        // The helper's own field is set before the base class members are injected.
        object._upgradeHelper = _upgradeHelper.get();
        supertype.injectMembers(object);
    }
}
