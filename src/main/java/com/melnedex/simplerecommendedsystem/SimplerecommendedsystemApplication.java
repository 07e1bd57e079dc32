/*
 * Boots the Spring application and registers the interfaces in the dao package as MyBatis mappers,
 * so UserDao can be injected without a hand-written implementation class.
 */
package com.melnedex.simplerecommendedsystem;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@MapperScan("com.melnedex.simplerecommendedsystem.dao")
@SpringBootApplication
public class SimplerecommendedsystemApplication {

    public static void main(String[] args) {
        SpringApplication.run(SimplerecommendedsystemApplication.class, args);
    }

}
