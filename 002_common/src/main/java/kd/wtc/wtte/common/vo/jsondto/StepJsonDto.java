/*
 * Serializable holder for one step: a numeric id, a name and its list of BucketJsonDto, the lowest
 * level below PhaseJsonDto.
 */
package kd.wtc.wtte.common.vo.jsondto;

import java.io.Serializable;
import java.util.List;

/**
 * 阶段中的步骤及其 bucket
 */
public class StepJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an unset id stays null rather than zero.
     */
    private Long stepId;

    private String name;

    /**
     * Stored and returned by reference with no copy, and may be null when never set.
     */
    private List<BucketJsonDto> bucketDto;

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BucketJsonDto> getBucketDto() {
        return bucketDto;
    }

    public void setBucketDto(List<BucketJsonDto> bucketDto) {
        this.bucketDto = bucketDto;
    }
}
