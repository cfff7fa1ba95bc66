// The script of src/main/assets/index.html, run in Node with interface_obj (TestJsBridge2) recording its calls.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const vm = require('node:vm');

const html = fs.readFileSync(path.join(__dirname, '../../main/assets/index.html'), 'utf8');
const script = html.slice(html.indexOf('<script>') + 8, html.lastIndexOf('</script>'));
const b64 = (s) => Buffer.from(s).toString('base64');

function page(answersFromBridge = {}) {
  const calls = [];
  const element = { innerHTML: '' };
  const bridge = new Proxy({}, {
    get: (_, name) => (...args) => {
      calls.push([name, ...args]);
      return name === 'getDescriptiveAnswer' ? (answersFromBridge[args[0]] || 'u') : undefined;
    },
  });
  const ctx = { interface_obj: bridge, atob, document: { getElementById: () => element, head: { appendChild() {} }, createElement: () => ({}) } };
  vm.createContext(ctx);
  vm.runInContext(script, ctx);
  const last = (name) => calls.filter((c) => c[0] === name).pop();
  return { ctx, calls, element, last, run: (js) => vm.runInContext(js, ctx) };
}

const json = (allow) => ({
  allow_section_switch: allow,
  sections: [
    { name: 'Quant', section_marks: '2', negative_marking: '0.5', question_array: [
      { question_id: '1001', ques_type: '1', question: 'Q1', options: ['1', '2'], answer: b64('B') },
      { question_id: '1002', ques_type: '1', question: 'Q2', options: ['1', '2'], answer: b64('A') }] },
    { name: 'Reasoning', correct: 2, incorrect: 1, question_array: [
      { question_id: '1004', ques_type: '1', question: 'Q3', options: ['1', '2', '3'], answer: b64('C') }] },
  ],
});

test('shows the first question, records choices and marks, moves across sections and back', () => {
  const p = page();
  p.ctx.T = json(1);
  p.run('getJsonWhole(T, true)');
  assert.match(p.element.innerHTML, /Q1/);
  assert.deepStrictEqual(p.last('saveInDB'), ['saveInDB', 0, 0, 0]);
  assert.deepStrictEqual(p.last('setToolbarSubtitle'), ['setToolbarSubtitle', 'Quant']);
  assert.deepStrictEqual(p.last('setQueText'), ['setQueText', '1 of 3']);
  p.run("choose('B'); mark(0, true); next(); next()");
  assert.deepStrictEqual(p.last('setSelectedOption'), ['setSelectedOption', 'B']);
  assert.deepStrictEqual(p.last('saveInDB'), ['saveInDB', 2, 1, 0]);
  assert.deepStrictEqual(p.last('setNextButtonText'), ['setNextButtonText', 'Submit']);
  p.run('back(); back()');
  assert.deepStrictEqual(p.last('saveInDB'), ['saveInDB', 0, 0, 0]);
  assert.deepStrictEqual(p.last('setQuesMark'), ['setQuesMark', true]);
  assert.match(p.element.innerHTML, /opt sel" onclick="choose\('B'\)/);
  p.run('timeTicked(); timeTicked(); saveScore(); saveAndExit()');
  assert.deepStrictEqual(p.calls.filter((c) => c[0] === 'saveScoreNew').slice(-2),
    [['saveScoreNew', 'B', true, '1001', false, 2], ['saveScoreNew', 'B', true, '1001', true, 2]]);
});

test('sectional tests end a section through finishInBetween; resume restores answers, marks and position', () => {
  const p = page();
  p.ctx.T = json(0);
  p.run("getJsonWhole(T, false); getAnsValues('A|u|C'); setMarkedQues('0|1|0|'); questionInSection(1); resumeTest(2, 1, 0); questionView(1, 0)");
  assert.deepStrictEqual(p.last('saveInDB'), ['saveInDB', 2, 1, 0]);
  assert.match(p.element.innerHTML, /opt sel" onclick="choose\('C'\)/);
  p.run('back(); next()');
  assert.deepStrictEqual(p.last('saveInDB'), ['saveInDB', 2, 1, 0]);
  assert.deepStrictEqual(p.last('saveScoreNew'), ['saveScoreNew', 'C', false, '1004', false, 0]);
  assert.ok(p.last('finishInBetween'));
  p.run('questionView(0, 1)');
  assert.deepStrictEqual(p.last('setQuesMark'), ['setQuesMark', true]);
});

test('calculateResult grades against the keys with each section\'s marks; saveTestDetails sends every question', () => {
  const p = page();
  p.ctx.T = json(1);
  p.run("getJsonWhole(T, true); choose('B'); next(); choose('B'); next(); choose('C'); timeTicked(); calculateResult(); saveTestDetails()");
  // section 1: 1 mark each, -0.5 wrong; section 2: 2 marks, -1 wrong -> 1 - 0.5 + 2
  assert.deepStrictEqual(p.last('saveTestInfo'), ['saveTestInfo', 2, 3, 4, 3, 2, 2.5]);
  const d = JSON.parse(p.last('saveTestDetails')[1]);
  assert.deepStrictEqual(d.resultant, [1, 2, 1]);
  assert.deepStrictEqual(d.questionId, ['1001', '1002', '1004']);
  assert.deepStrictEqual(d.ansArray, ['B', 'B', 'C']);
  assert.deepStrictEqual(d.sectionId, [1, 1, 2]);
  assert.deepStrictEqual(d.timePerQuestion, [0, 0, 1]);
  assert.deepStrictEqual(d.correctAns, ['B', 'A', 'C']);
  assert.strictEqual(d.totalquestions, 3);
});

test('PTE questions: speaking starts the recording flow and keeps the recording path; writing keeps the typed answer', () => {
  const p = page({ 1: 'my summary' });
  p.ctx.T = { allow_section_switch: 1, sections: [{ name: 'Speaking', section_marks: '2', question_array: [
    { question_id: '2001', ques_type: '36', question: 'Repeat', time1: '3', time2: '5', folder_name: 'pte', audio_sol: 'a.mp3', answer: '' },
    { question_id: '2002', ques_type: '25', question: 'Summarize', time1: '3', folder_name: 'pte', audio_sol: 'b.mp3', answer: '' }] }] };
  p.run('getJsonWhole(T, true)');
  assert.strictEqual(JSON.parse(p.last('setupPteSpeaking')[1]).question_id, '2001');
  p.run("setAudioPath('/x/pte_rec/9_1/')");
  assert.deepStrictEqual(p.last('insertAns'), ['insertAns', '/x/pte_rec/9_1/2001.3gp']);
  p.run('next()');
  assert.strictEqual(JSON.parse(p.last('descriptiveQuePTE')[1]).ques_type, '25');
  p.run('calculateResult(); saveTestDetails()');
  assert.deepStrictEqual(p.last('getDescriptiveAnswer'), ['getDescriptiveAnswer', 1]);
  assert.deepStrictEqual(JSON.parse(p.last('saveTestDetails')[1]).ansArray, ['/x/pte_rec/9_1/2001.3gp', 'my summary']);
});
