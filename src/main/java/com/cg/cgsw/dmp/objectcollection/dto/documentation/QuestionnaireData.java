package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Data;

/**
 * DAS28 questionnaire of the rheumatoid arthritis module: values[0..27] painful and values[28..55]
 * swollen joints (1 = marked), patient's global assessment 0-100 and ESR in mm/h.
 */
@Data
public class QuestionnaireData {
    /**
     * 56 = 28 painful + 28 swollen joints. The setter does not check the length of a replacement
     * array.
     */
    private int[] values = new int[56];
    private int das28SliderValue;
    private int das28SpinnerValue;
}
