package com.ixnonor.crafts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;


import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import animedrawing.tutorial.stepbystep.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashOpensMainActivityWithTheAthulTabsOnCourses() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = com.ixnonor.crafts.Starts.next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        BottomNavigationView tabs = main.findViewById(R.id.nav_view_athul);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(R.id.dietListFragment, tabs.getSelectedItemId());
        assertEquals(R.id.dietListFragment, main.navController.getCurrentDestination().getId());
        com.ixnonor.crafts.Starts.idleFor(2500);
        assertTrue(splash.get().isFinishing());
    }
}
