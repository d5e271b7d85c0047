/*
 * Builds the Spring context that the example and the tests use. Component scanning of com.we
 * registers the services. A single embedded H2 DataSource is created from schema.sql and passed to
 * both the JdbcTemplate and the transaction manager, so statements run through the template join
 * the transactions that this manager opens.
 */
package com.we;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 启动配置：内存H2数据库，每个上下文一个
 */
@Configuration
@ComponentScan("com.we")
@EnableTransactionManagement
public class InstructConfig
{
    
    @Bean
    public DataSource dataSource()
    {
        // A generated unique name gives every new context its own database, and the tests rely on
        // this because each of them starts a fresh context.
        return new EmbeddedDatabaseBuilder().generateUniqueName(true)
            .setType(EmbeddedDatabaseType.H2)
            .addScript("schema.sql")
            .build();
    }
    
    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource)
    {
        return new JdbcTemplate(dataSource);
    }
    
    @Bean
    public PlatformTransactionManager transactionManager(DataSource dataSource)
    {
        return new DataSourceTransactionManager(dataSource);
    }
}
