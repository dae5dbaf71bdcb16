package kr.elbeza.minime.common.model;

/**
 * Vo 클래스 템플릿
 *
 * 날아온 경량의 데이터를 저장한다.
 */
public abstract class Vo {}
