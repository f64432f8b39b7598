/*
 * Checks how IfpPropertyPlaceholderConfigurer merges Apollo namespaces with local properties. Each
 * test resolves placeholders in a String bean through a fresh Spring context. The expected values
 * come from Apollo's cached namespaces in the test resources and the two local properties.
 */
package com.tellelio.config.propertyConfigurer;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ByteArrayResource;

public class IfpPropertyPlaceholderConfigurerTest {

    /** Apollo in env Local reads each namespace from the cache in the test resources. */
    @BeforeClass
    public static void apolloCache() {
        // With env Local, the Apollo client reads its namespaces from the cache directory instead
        // of a server.
        System.setProperty("env", "Local");
        System.setProperty("apollo.cache-dir", "target/test-classes/apollo");
    }

    @After
    public void clearProfile() {
        // Clears the profile after each test so that the apollo profile does not carry into the
        // next one.
        System.clearProperty("properties.base.profile");
    }

    private static String resolve(String placeholders) {
        IfpPropertyPlaceholderConfigurer configurer = new IfpPropertyPlaceholderConfigurer();
        // Local properties: shared collides with an Apollo key, and localOnly exists only here.
        configurer.setLocation(new ByteArrayResource("shared=local\nlocalOnly=local".getBytes()));
        GenericApplicationContext context = new GenericApplicationContext();
        context.addBeanFactoryPostProcessor(configurer);
        // The bean's constructor argument holds the raw placeholders; refresh runs the configurer,
        // which replaces them before the bean is built.
        context.registerBeanDefinition("value",
                BeanDefinitionBuilder.genericBeanDefinition(String.class).addConstructorArgValue(placeholders).getBeanDefinition());
        context.refresh();
        return context.getBean("value", String.class);
    }

    @Test
    public void namespacesLoadInProfileOrderThenApplicationAndLocalValuesWin() {
        // mq and app come from their namespaces, while shared resolves to the local value over
        // Apollo's.
        assertEquals("mq application local local", resolve("${mq} ${app} ${shared} ${localOnly}"));
    }

    @Test
    public void underTheApolloProfileApolloValuesWinAndLocalOnlyKeysStay() {
        System.setProperty("properties.base.profile", "apollo");
        // Under the apollo profile, shared takes Apollo's value, yet localOnly still resolves from
        // the local properties.
        assertEquals("apollo local", resolve("${shared} ${localOnly}"));
    }
}
