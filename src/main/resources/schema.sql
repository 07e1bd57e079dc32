CREATE TABLE IF NOT EXISTS users (
    user_id BIGINT PRIMARY KEY,
    wc_id VARCHAR(128) NOT NULL UNIQUE,
    has_recommend CHAR(1) NOT NULL,
    processing CHAR(1) NOT NULL
);
CREATE TABLE IF NOT EXISTS movies (
    movie_id BIGINT PRIMARY KEY,
    title VARCHAR(255) NOT NULL,
    genres VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS genres (
    genre VARCHAR(64) PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS like_list (
    user_id BIGINT NOT NULL,
    movie_id BIGINT NOT NULL,
    liked CHAR(1) NOT NULL
);
CREATE TABLE IF NOT EXISTS ratings (
    user_id BIGINT NOT NULL,
    movie_id BIGINT NOT NULL,
    rating FLOAT NOT NULL
);
CREATE TABLE IF NOT EXISTS favourite_genres (
    user_id BIGINT NOT NULL,
    genres VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS recommended_list (
    user_id BIGINT NOT NULL,
    movie_id BIGINT NOT NULL,
    list_order INT NOT NULL
);
