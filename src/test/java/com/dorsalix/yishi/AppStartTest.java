package com.dorsalix.yishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.test.core.app.ApplicationProvider;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;

public class AppStartTest extends AppTest {

    @Test
    public void applicationFromManifestSetsUpItsServices() {
        MyApplication app = ApplicationProvider.getApplicationContext();
        assertSame(app, MyApplication.getInstance());
        assertSame(app, MyApplication.getContext());
        Hawk.put("first_start", false);
        assertEquals(false, Hawk.get("first_start", true));
    }
}
