/*
 * Task bound to an outer b. Its b() method stores in field a a file produced under .logcache in
 * the external files directory, built from the level and the from/to dates. Its c() method adds a
 * new inner c, carrying key, value, that file and the flag, to the outer's field a when the file
 * exists, then always calls b.a with 0. b() must run before c().
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2 {

    final Date c_3;

    final Date d;

    final String e;

    final String f;

    final boolean g;

    final int b_3;

    File a;

    final b h;

    c(b outer, int level, Date from, Date to, String key, String value, boolean enabled) {
        outer.super();
        this.h = outer;
        this.b_3 = level;
        this.c_3 = from;
        this.d = to;
        this.e = key;
        this.f = value;
        this.g = enabled;
    }

    @Override
    public void b() {
        if(!com.xiaomi.channel.commonutils.file.c.d()) {
            return;
        }

        try {
            File cacheDir = new File(this.h.b_3.getExternalFilesDir(null) + "/.logcache");
            cacheDir.mkdirs();
            if(cacheDir.isDirectory()) {
                a packer = new a();
                packer.a(this.b_3);
                this.a = packer.a(this.h.b_3, this.c_3, this.d, cacheDir);
                return;
            }
        }
        catch(NullPointerException ex) {
        }
    }

    @Override
    public void c() {
        if(this.a != null && this.a.exists()) {
            this.h.a.add(this.h.new c(this.e, this.f, this.a, this.g));
        }

        b.a(this.h, 0L);
    }
}
