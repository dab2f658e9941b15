/*
 * Serializable holder for one named phase and its steps, each a StepJsonDto with its own bucket
 * list, making the middle level of a phase-step-bucket tree.
 */
package kd.wtc.wtte.common.vo.jsondto;

import java.io.Serializable;
import java.util.List;

/**
 * 核算方案中的阶段
 */
public class PhaseJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * The setter stores and the getter returns this same list reference, so later changes to the
     * list show here.
     */
    private List<StepJsonDto> steps;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StepJsonDto> getSteps() {
        return steps;
    }

    public void setSteps(List<StepJsonDto> steps) {
        this.steps = steps;
    }
}
