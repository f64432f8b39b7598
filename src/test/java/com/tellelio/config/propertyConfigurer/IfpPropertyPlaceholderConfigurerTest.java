package com.tellelio.config.propertyConfigurer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Properties;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;

public class IfpPropertyPlaceholderConfigurerTest {

    /** Apollo in env Local reads each namespace from the cache folder that this writes. */
    @BeforeClass
    public static void apolloCache() throws Exception {
        File cache = new File("target/apollo");
        new File(cache, "ifp-config/config-cache").mkdirs();
        String[][] namespaces = {{"db", "mq=db\nshared=db\n"}, {"mq", "mq=mq\napp=mq\n"},
                {"application", "app=application\nshared=apollo\n"}};
        for (String[] namespace : namespaces) {
            try (Writer out = new FileWriter(new File(cache, "ifp-config/config-cache/ifp-config+default+" + namespace[0] + ".properties"))) {
                out.write(namespace[1]);
            }
        }
        System.setProperty("env", "Local");
        System.setProperty("apollo.cache-dir", cache.getAbsolutePath());
    }

    @After
    public void clearProfile() {
        System.clearProperty("properties.base.profile");
    }

    private static String resolve(String placeholders) {
        Properties local = new Properties();
        local.setProperty("shared", "local");
        local.setProperty("localOnly", "local");
        IfpPropertyPlaceholderConfigurer configurer = new IfpPropertyPlaceholderConfigurer();
        configurer.setProperties(local);
        GenericApplicationContext context = new GenericApplicationContext();
        context.addBeanFactoryPostProcessor(configurer);
        context.registerBeanDefinition("value",
                BeanDefinitionBuilder.genericBeanDefinition(String.class).addConstructorArgValue(placeholders).getBeanDefinition());
        context.refresh();
        return context.getBean("value", String.class);
    }

    @Test
    public void namespacesLoadInProfileOrderThenApplicationAndLocalValuesWin() {
        assertEquals("mq application local local", resolve("${mq} ${app} ${shared} ${localOnly}"));
    }

    @Test
    public void underTheApolloProfileApolloValuesWinAndLocalOnlyKeysStay() {
        System.setProperty("properties.base.profile", "apollo");
        assertEquals("apollo local", resolve("${shared} ${localOnly}"));
    }
}
