package com.tellelio.config.propertyConfigurer;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ByteArrayResource;

public class IfpPropertyPlaceholderConfigurerTest {

    /** Apollo in env Local reads each namespace from the cache folder that this writes. */
    @BeforeClass
    public static void apolloCache() throws Exception {
        Path cache = Files.createDirectories(Paths.get("target/apollo/ifp-config/config-cache"));
        String[][] namespaces = {{"db", "mq=db\nshared=db"}, {"mq", "mq=mq\napp=mq"}, {"application", "app=application\nshared=apollo"}};
        for (String[] namespace : namespaces) {
            Files.write(cache.resolve("ifp-config+default+" + namespace[0] + ".properties"), namespace[1].getBytes());
        }
        System.setProperty("env", "Local");
        System.setProperty("apollo.cache-dir", "target/apollo");
    }

    @After
    public void clearProfile() {
        System.clearProperty("properties.base.profile");
    }

    private static String resolve(String placeholders) {
        IfpPropertyPlaceholderConfigurer configurer = new IfpPropertyPlaceholderConfigurer();
        configurer.setLocation(new ByteArrayResource("shared=local\nlocalOnly=local".getBytes()));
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
