/*
 * Opens the application's SQLite database through ORMLite, reading the table configuration from a
 * raw resource. The constructor allows only one instance to exist, using a static counter. It then
 * registers two custom data persisters so that ORMLite can map those field types. onCreate creates
 * no tables, leaving table creation to callers. onUpgrade hands the old and new versions to the
 * injected UpgradeHelper.
 */
package fr.evtara.journal.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;

import fr.evtara.journal.R;
import fr.evtara.journal.persistence.datatypes.FolioPartType;
import fr.evtara.journal.persistence.datatypes.OperationType;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApplicationOpenHelper extends OrmLiteSqliteOpenHelper
{
    private final static String DATABASE_NAME = "fr.evtara.journal.db";
    /**
     * Raising this number makes an existing database call onUpgrade, for example with 6 and 7.
     */
    private final static int DATABASE_VERSION = 7;
    private final static AtomicInteger _instanceCount = new AtomicInteger(0);

    @Inject
    UpgradeHelper _upgradeHelper;

    @Inject
    public ApplicationOpenHelper(Context context)
    {
        // last argument is the resource id of the ORMLite config file
        super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);

        // The first construction moves the count from 0 to 1 and passes. A second one moves it to
        // 2, is put back to 1 and then throws, so the failed attempt leaves the count unchanged.
        if (_instanceCount.incrementAndGet() != 1) {
            _instanceCount.decrementAndGet();
            throw new IllegalStateException("Only one instance of ApplicationOpenHelper should exist. Use Dagger Injection!");
        }

        DataPersisterManager.registerDataPersisters(FolioPartType.getSingleton());
        DataPersisterManager.registerDataPersisters(OperationType.getSingleton());
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        // This relies on _upgradeHelper having been injected before the database is first opened.
        _upgradeHelper.upgradeDatabase(sqLiteDatabase, oldVersion, newVersion);
    }
}
