package cz.obrirel.radio.db;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import root.storage.PodcastEpisodeDao;
import root.p1.g;
import root.p1.l;
import root.p1.n;
import root.p1.o;
import root.q.m;

/**
 * Concrete database over the Podcast and Episode tables. The CREATE text, the column descriptions
 * in the check below and the fields of RadioDatabase.Podcast and Episode must all agree.
 */
public final class RadioDatabase_Impl extends RadioDatabase {

    /**
     * Volatile so that a thread skipping the lock in getDao sees a fully built DAO.
     */
    public volatile RadioDao dao;

    @Override
    public root.t1.c e(g config) {
        o openHelper = new o(config,
                new o.a(2) {
                    // Creates both tables and writes the identity row. Because of IF NOT EXISTS, a
                    // repeated call leaves existing tables and rows alone.
                    @Override
                    public void a(root.t1.b _db) {
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `Podcast` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `Episode` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `spl` TEXT NOT NULL, `originTagId` TEXT, `originTagName` TEXT, `dotId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `state` INTEGER NOT NULL, `ts` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // This identity literal is the same as the first string passed to the
                        // helper below; the two must change together.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '992e22325c4749d1fb2579dd587a1229')");
                    }

                    // Drops both tables along with all their rows before the callback list is
                    // checked.
                    @Override
                    public void b(root.t1.b _db) {
                        _db.execSQL("DROP TABLE IF EXISTS `Podcast`");
                        _db.execSQL("DROP TABLE IF EXISTS `Episode`");
                        List<n.b> callbacks = RadioDatabase_Impl.this.g;
                        if (callbacks != null) {
                            // every registered callback must be non-null
                            for (n.b callback : callbacks) {
                                if (callback == null) {
                                    throw new NullPointerException();
                                }
                            }
                        }
                    }

                    // An empty or null list passes here, while a null entry throws.
                    @Override
                    public void c(root.t1.b _db) {
                        List<n.b> callbacks = RadioDatabase_Impl.this.g;
                        if (callbacks != null) {
                            for (n.b callback : callbacks) {
                                if (callback == null) {
                                    throw new NullPointerException();
                                }
                            }
                        }
                    }

                    @Override
                    public void d(root.t1.b _db) {
                        // The handle is stored and passed to k before the callback list is
                        // checked.
                        RadioDatabase_Impl.this.a_5 = _db;
                        RadioDatabase_Impl.this.k(_db);
                        List<n.b> callbacks = RadioDatabase_Impl.this.g;
                        if (callbacks != null) {
                            for (n.b callback : callbacks) {
                                if (callback == null) {
                                    throw new NullPointerException();
                                }
                            }
                        }
                    }

                    @Override
                    public void e(root.t1.b _db) {
                    }

                    @Override
                    public void f(root.t1.b _db) {
                        m.i.x(_db);
                    }

                    @Override
                    public o.b g(root.t1.b _db) {
                        // Expected shape of Podcast. The boolean and the 1/0 argument track NOT
                        // NULL and PRIMARY KEY in the CREATE statement above, so change them
                        // together.
                        final HashMap<String, root.r1.b.a> _columnsPodcast = new HashMap<String, root.r1.b.a>(2);
                        _columnsPodcast.put("id", new root.r1.b.a("id", "TEXT", true, 1, null, 1));
                        _columnsPodcast.put("name", new root.r1.b.a("name", "TEXT", true, 0, null, 1));
                        final HashSet<root.r1.b.b_2> _foreignKeysPodcast = new HashSet<root.r1.b.b_2>(0);
                        final HashSet<root.r1.b.d> _indicesPodcast = new HashSet<root.r1.b.d>(0);
                        final root.r1.b _infoPodcast = new root.r1.b("Podcast", _columnsPodcast, _foreignKeysPodcast, _indicesPodcast);
                        final root.r1.b _existingPodcast = root.r1.b.a(_db, "Podcast");
                        // On a mismatch this returns false with the expected and found
                        // descriptions, and Episode is not checked at all.
                        if (!_infoPodcast.equals(_existingPodcast)) {
                            return new o.b(false, "Podcast(cz.obrirel.radio.db.RadioDatabase.Podcast).\n"
                                    + " Expected:\n" + _infoPodcast + "\n"
                                    + " Found:\n" + _existingPodcast);
                        }
                        // Capacity 9 matches the nine columns. Only originTagId and originTagName
                        // pass false, matching the two columns without NOT NULL.
                        final HashMap<String, root.r1.b.a> _columnsEpisode = new HashMap<String, root.r1.b.a>(9);
                        _columnsEpisode.put("id", new root.r1.b.a("id", "TEXT", true, 1, null, 1));
                        _columnsEpisode.put("name", new root.r1.b.a("name", "TEXT", true, 0, null, 1));
                        _columnsEpisode.put("spl", new root.r1.b.a("spl", "TEXT", true, 0, null, 1));
                        _columnsEpisode.put("originTagId", new root.r1.b.a("originTagId", "TEXT", false, 0, null, 1));
                        _columnsEpisode.put("originTagName", new root.r1.b.a("originTagName", "TEXT", false, 0, null, 1));
                        _columnsEpisode.put("dotId", new root.r1.b.a("dotId", "INTEGER", true, 0, null, 1));
                        _columnsEpisode.put("duration", new root.r1.b.a("duration", "INTEGER", true, 0, null, 1));
                        _columnsEpisode.put("state", new root.r1.b.a("state", "INTEGER", true, 0, null, 1));
                        _columnsEpisode.put("ts", new root.r1.b.a("ts", "INTEGER", true, 0, null, 1));
                        final HashSet<root.r1.b.b_2> _foreignKeysEpisode = new HashSet<root.r1.b.b_2>(0);
                        final HashSet<root.r1.b.d> _indicesEpisode = new HashSet<root.r1.b.d>(0);
                        final root.r1.b _infoEpisode = new root.r1.b("Episode", _columnsEpisode, _foreignKeysEpisode, _indicesEpisode);
                        final root.r1.b _existingEpisode = root.r1.b.a(_db, "Episode");
                        if (!_infoEpisode.equals(_existingEpisode)) {
                            return new o.b(false, "Episode(cz.obrirel.radio.db.RadioDatabase.Episode).\n"
                                    + " Expected:\n" + _infoEpisode + "\n"
                                    + " Found:\n" + _existingEpisode);
                        }
                        // Reached only when both tables match.
                        return new o.b(true, null);
                    }
                }, "992e22325c4749d1fb2579dd587a1229", "246c189d4aeb1ff60fc9d805570f1145");
        final Context context = config.b;
        final String name = config.c;
        // A null context fails here with IllegalArgumentException, and the name is passed on as
        // given.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return config.a.a(new root.t1.c.b(context, name, openHelper, false));
    }

    @Override
    public l d() {
        // There are no shadow tables or views. Only Podcast and Episode are listed, the same
        // tables created above.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables;
        _viewTables = new HashMap<String, Set<String>>(0);
        return new l(this, _shadowTablesMap, _viewTables, "Podcast",
                "Episode");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> g() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The empty list means RadioDao needs no type converters.
        _typeConvertersMap.put(RadioDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public RadioDao getDao() {
        // Once the DAO exists it is returned without locking. The check repeats inside the lock,
        // so two threads never build two DAOs.
        if (dao != null) {
            return dao;
        } else {
            synchronized (this) {
                if(dao == null) {
                    dao = new PodcastEpisodeDao(this);
                }
                return dao;
            }
        }
    }
}
