/*
 * Empty Serializable result type: Jackson binds any JSON object into it, dropping every property.
 */
package kr.elbeza.minime.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColonyBindResultModel implements Serializable {
}
