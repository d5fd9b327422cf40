package com.dalmevik.recruiter.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.fragments.MainFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * What a team switch does, by the login options of the organizations and a stored SAML token:
 * switch at once, log out, or ask the target organization for a SAML token.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationManagerSwitchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainFlow.resetManagers();
    }

    /**
     * The action SetNewTeamTask picks, checked in its order.
     */
    private String decide(String currentLogin, String targetLogin, boolean sameOrganization, String samlToken)
            throws Exception {
        PreferenceManager.saveSAMLToken(context, samlToken, "101");
        OrganizationManager manager = OrganizationManager.getInstance(context);
        Field current = OrganizationManager.class.getDeclaredField("currentOrganization");
        current.setAccessible(true);
        current.set(manager, new Organization("101", "Acme", currentLogin, new ArrayList<Team>()));
        Organization target = new Organization(sameOrganization ? "101" : "102", "Oldco", targetLogin,
                new ArrayList<Team>());

        Class<?> taskClass = Class.forName(OrganizationManager.class.getName() + "$SetNewTeamTask");
        Constructor<?> constructor = taskClass.getDeclaredConstructor(OrganizationManager.class);
        constructor.setAccessible(true);
        Object task = constructor.newInstance(manager);
        if (ask(taskClass, task, "shouldSwitchSeamlessly", target)) {
            return "switch";
        }
        return ask(taskClass, task, "shouldLogOut", target) ? "log out" : "request token";
    }

    private static boolean ask(Class<?> taskClass, Object task, String name, Organization target) throws Exception {
        Method method = taskClass.getDeclaredMethod(name, Organization.class);
        method.setAccessible(true);
        return (Boolean) method.invoke(task, target);
    }

    @Test
    public void switchDecisions() throws Exception {
        assertEquals("switch", decide("[\"saml\"]", "[\"saml\"]", true, "token"));
        assertEquals("switch", decide("[\"email\"]", "[\"email\"]", false, "token"));
        assertEquals("switch", decide("[\"saml\"]", "[\"email\",\"saml\"]", false, null));
        assertEquals("log out", decide("[\"saml\"]", "[\"email\"]", false, "token"));
        assertEquals("log out", decide("[\"saml\"]", "[\"social\"]", false, null));
        assertEquals("log out", decide("[\"email\"]", "[\"email\",\"saml\"]", false, "token"));
        assertEquals("request token", decide("[\"email\"]", "[\"saml\"]", false, null));
        assertEquals("request token", decide("[\"email\",\"saml\"]", "[\"saml\"]", false, "token"));
    }
}
