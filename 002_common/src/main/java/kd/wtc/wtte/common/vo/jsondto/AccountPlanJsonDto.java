/*
 * Holds one accounting plan as a serializable tree of phases, each with steps, each with bucket
 * objects. getAllBucketJsonDto flattens the tree into one list. clear prunes empty steps and then
 * empty phases in place, so the lists given through setPhaseList must be mutable.
 */
package kd.wtc.wtte.common.vo.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.orm.util.CollectionUtils;

/**
 * 核算方案的实体对象
 */
public class AccountPlanJsonDto implements Serializable {

    private static final long serialVersionUID = 7548229692057282533L;

    /**
     * 核算方案id
     */
    private Long planId;

    /**
     * 阶段
     */
    private List<PhaseJsonDto> phaseList;

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public List<PhaseJsonDto> getPhaseList() {
        return phaseList;
    }

    public void setPhaseList(List<PhaseJsonDto> phaseList) {
        this.phaseList = phaseList;
    }

    /**
     * 获取所有的bucket信息
     */
    public List<BucketJsonDto> getAllBucketJsonDto() {
        // Buckets come out in phase order, then in step order within a phase; a null phase list,
        // step list or bucket list makes this loop throw NullPointerException.
        List<BucketJsonDto> result = new ArrayList<>();
        List<PhaseJsonDto> phaseList = this.getPhaseList();
        for (PhaseJsonDto phaseJsonDto : phaseList) {
            List<StepJsonDto> steps = phaseJsonDto.getSteps();
            for (StepJsonDto stepJsonDto : steps) {
                result.addAll(stepJsonDto.getBucketDto());
            }
        }
        return result;
    }

    public void clear() {
        // Steps are pruned first so that a phase whose steps were all removed is dropped in the
        // same call; the reverse order would keep it.
        this.clearEmptyStep();
        this.clearEmptyPhase();
    }

    /**
     * 该方法用来清除为空的step
     */
    public void clearEmptyStep() {
        for (PhaseJsonDto phaseJsonDto : phaseList) {
            List<StepJsonDto> steps = phaseJsonDto.getSteps();
            Iterator<StepJsonDto> iterator = steps.iterator();
            while (iterator.hasNext()) {
                StepJsonDto stepJsonDto = iterator.next();
                List<BucketJsonDto> bucketDto = stepJsonDto.getBucketDto();
                if (CollectionUtils.isEmpty(bucketDto)) {
                    // Removing through the iterator lets the list change while it is walked
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 该方法用来清除空的阶段
     */
    public void clearEmptyPhase() {
        Iterator<PhaseJsonDto> iterator = phaseList.iterator();
        while (iterator.hasNext()) {
            PhaseJsonDto phaseJsonDto = iterator.next();
            List<StepJsonDto> steps = phaseJsonDto.getSteps();
            if (CollectionUtils.isEmpty(steps)) {
                iterator.remove();
            }
        }
    }

}
