/*
 * Spring placeholder configurer that merges Apollo configuration with local property files before
 * placeholders are resolved. loadProperties fills configPropsAll from Apollo when its client class
 * is present, then loads local files into props; convertProperties merges the two, and
 * properties.base.profile decides which side wins on duplicate keys.
 */
package com.tellelio.config.propertyConfigurer;

import com.ctrip.framework.apollo.Config;
import com.ctrip.framework.apollo.ConfigService;
import com.ctrip.framework.foundation.internals.provider.DefaultApplicationProvider;
import com.tellelio.config.base.Constants;

import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.util.SystemPropertyUtils;

/**
 * 继承PropertyPlaceholderConfigurer允许配置多个properties
 */
public class IfpPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {
    protected static final Log LOGGER=LogFactory.getLog(IfpPropertyPlaceholderConfigurer.class);
    protected Properties configPropsAll=new Properties();
    @Override
    protected void loadProperties(Properties props) throws IOException {
        //调用apollo属性配置中心,设置configPropsAll
        loadApolloConfig();
        //设置本地配置
        super.loadProperties(props);
    }

    /**
     * 将apolloConfig(configPropsAll)和localConfig(props)合并到一个properties
     */
    @Override
    protected void convertProperties(Properties props) {
        // With ignoreUnresolvable true, an unset properties.base.profile comes back as the literal
        // placeholder text, which is not apollo, so local values are merged in.
        String profile= SystemPropertyUtils.resolvePlaceholders(Constants.PROPERTIES_BASE_PROFILE, true);
        LOGGER.debug("properties.base.profile is:"+profile);
        if(!Constants.APOLLO.equals(profile)){
            //非远程配置，需要取出localProperties
            configPropsAll.putAll(props);
        }
        // Example: Apollo a=1 and local a=2 give a=2 when the profile is not apollo, because local
        // values overwrote configPropsAll first; under apollo they give a=1. Local-only keys
        // survive either way.
        props.putAll(configPropsAll);
        super.convertProperties(props);
        LOGGER.debug("all Properties's:"+props.stringPropertyNames());
    }


    protected void loadApolloConfig(){
        try{
            // Probing the Apollo class lets the configurer run without the Apollo client on the
            // classpath, falling back to local properties only.
            Class.forName(Constants.APOLLO_CONFIG_CLASSNAME);
            doLoadApolloConfig();//使用ApolloConfig
        }catch (ClassNotFoundException e){
            LOGGER.debug("apollo.Config not found",e);
        }
    }

    protected void doLoadApolloConfig(){
        LOGGER.debug("start to load apolloConfig");
        DefaultApplicationProvider applicationProvider = new DefaultApplicationProvider();
        applicationProvider.initialize();
        String profiles=applicationProvider.getProperty(Constants.APOLLO_PROFILES_ACTIVE,null);
        if(profiles!=null){
            // A value like "a, b" loads namespaces a and b, in that order, after trimming spaces.
            for(String name:profiles.split(",")){
                setApolloConfig(ConfigService.getConfig(name.trim()));//获取指名Config的配置
            }
        }
        //加载应用默认Config的配置
        setApolloConfig(ConfigService.getAppConfig());
        LOGGER.debug("end load apolloConfig,configPropsAll's"+configPropsAll.stringPropertyNames().toString());
    }


    protected void setApolloConfig(Config config){
        if(config==null) return ;
        Properties remoteProps=new Properties();
        Set<String> propertyNames=config.getPropertyNames();
        for(String propertyName :propertyNames){
            remoteProps.put(propertyName,config.getProperty(propertyName,null));
        }
        configPropsAll.putAll(remoteProps);
    }
}
