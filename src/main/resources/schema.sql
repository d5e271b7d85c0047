create table instruct
(
    id bigint auto_increment primary key,
    source_id bigint not null,
    source_type int not null,
    class_id bigint not null,
    creater_id bigint not null,
    question_id bigint not null,
    student_id bigint not null,
    release_id bigint not null
);
